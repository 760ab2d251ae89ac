/*
 * Mutable static switches, plus the display width from the system resources, which do not reflect
 * the app's own configuration.
 */
package platform;

import android.content.res.Resources;

/** Developer switches; all off in a user's build. */
public final class DebugFlags {
    public static boolean skipWelcome = false;
    public static boolean enabled = false;
    public static boolean forceInfoFlow = false;
    public static boolean compactLayout = false;
    public static boolean largeSizes = false;
    public static boolean landscapeOnly = false;
    public static boolean restricted = false;
    public static boolean focusable = false;

    private DebugFlags() {
    }

    public static float screenWidth() {
        // Width in pixels, not dp, widened from int to float.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
