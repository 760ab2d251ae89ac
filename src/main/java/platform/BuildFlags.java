/*
 * Plain mutable static switches with no logic; they must be set before they are read, since
 * nothing notifies readers of a change.
 */
package platform;

/** What kind of build and device this is; all off for the ordinary store build on a phone. */
public final class BuildFlags {
    public static boolean isDebug = false;
    public static boolean isTestBuild = false;
    public static boolean restrictedBuild = false;
    public static boolean demoBuild = false;
    public static boolean enabled = false;
    public static boolean isTv = false;
    public static boolean isEmulator = false;
    public static boolean strictChecks = false;

    private BuildFlags() {
    }
}
