/*
 * Holds the app's store page address; the class cannot be instantiated.
 */
package app.store;

/** Where the app is published. */
public final class StoreUtil {
    public static final String productPageUrl = "https://play.google.com/store/apps/details?id=yo.app";

    private StoreUtil() {
    }
}
