/*
 * Read from the app preferences on each call; off when never set.
 */
package options;

import settings.AppSettings;

/** Whether the option to show the visibility slider is on. */
public final class VisibilityFlags {
    private VisibilityFlags() {
    }

    public static boolean isEnabled() {
        return AppSettings.getBoolean("option_visibility_slider", false);
    }
}
