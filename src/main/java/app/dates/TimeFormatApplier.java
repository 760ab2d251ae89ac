/*
 * Keeps one process-wide TimeFormat in a static field, starting as 24-hour "H:mm:ss";
 * setTimeFormat replaces it for every later getTimeFormat caller.
 */
package app.dates;

/** Holds the time format the app shows clock times in; the locale sets it. */
public final class TimeFormatApplier {
    private static TimeFormat timeFormat = TimeFormat.fromPattern("H:mm:ss");

    private TimeFormatApplier() {
    }

    public static TimeFormat getTimeFormat() {
        return timeFormat;
    }

    public static void setTimeFormat(TimeFormat format) {
        timeFormat = format;
    }
}
