/*
 * Holds two global switches for user content and reports, both false by default.
 */
package base;

/** Build switches for user content; both off in the ordinary build. */
public final class Flags {
    public static boolean ugcDisabled = false;
    public static boolean reportsDisabled = false;

    private Flags() {
    }
}
