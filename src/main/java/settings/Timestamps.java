/*
 * Keeps the last guide time in the settings file under a single key, so every read and write
 * touches the same entry.
 */
package settings;

import app.dates.TimeUtils;

/** Times of app events. */
public final class Timestamps {
    private Timestamps() {
    }

    /** When a guide was last shown, or TimeUtils.UNDEFINED. */
    public static long getLastGuideTime() {
        return Prefs.app().getLong("last_guide_time", TimeUtils.UNDEFINED);
    }

    public static void setLastGuideTime(long time) {
        // Written with apply(), so the next getLastGuideTime call sees the new time at once.
        Prefs.app().edit().putLong("last_guide_time", time).apply();
    }
}
