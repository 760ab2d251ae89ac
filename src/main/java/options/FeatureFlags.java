/*
 * Reads a local app setting on each call, off by default, so a change takes effect at the next
 * check.
 */
package options;

import settings.AppSettings;

/** The time-indicator feature option; while off, the HUD swipe host is refreshed on swipes. */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    public static boolean isEnabled() {
        return AppSettings.getBoolean("option_time_indicator_feature", false);
    }
}
