/*
 * Each entry is first marked as shown in remote settings, then written to the log.
 */
package service;

import core.Log;
import settings.RemoteSettings;

/** Records what the user has used, e.g. "reportWeatherButton"; RemoteSettings.isShown(entry) reads it. */
public final class Journal {
    private Journal() {
    }

    public static void log(String entry) {
        RemoteSettings.setPromotionShown(entry);
        Log.i("Journal", entry);
    }
}
