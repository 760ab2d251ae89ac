/*
 * Reads the time bar's layout options: the tomorrow flag through AppSettings, which defaults to
 * shown, and the minimal hour span from the settings file, which defaults to 24.
 */
package settings;

/** How the time bar lays out the forecast. */
public final class TimeBarSettings {
    private TimeBarSettings() {
    }

    public static boolean isTomorrowVisible() {
        return AppSettings.getBoolean("time_bar_tomorrow_visible", true);
    }

    /** The fewest hours the bar spreads across the screen. */
    public static int minimalHours() {
        return Prefs.app().getInt("time_bar_minimal_hours", 24);
    }
}
