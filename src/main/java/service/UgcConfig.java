/*
 * Reads the remote preferences on each call; on when the key was never set.
 */
package service;

import settings.Prefs;

/** Whether user weather reports are on; the remote configuration may turn them off ("ugc_enabled"). */
public final class UgcConfig {
    private UgcConfig() {
    }

    public static boolean isEnabled() {
        return Prefs.remote().getBoolean("ugc_enabled", true);
    }
}
