/*
 * Wraps one SimpleDateFormat built with Locale.US for a pattern, so a bad pattern fails at
 * creation, not when formatting. format is synchronized because SimpleDateFormat keeps mutable
 * state and one instance can be shared.
 */
package app.dates;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A clock format such as "H:mm:ss" (24-hour) or "h:mm:ss" (12-hour). */
public final class TimeFormat {
    public final String pattern;
    private final SimpleDateFormat format;

    private TimeFormat(String pattern, SimpleDateFormat format) {
        this.pattern = pattern;
        this.format = format;
    }

    /** Null when the pattern is not a valid date pattern. */
    public static TimeFormat fromPattern(String pattern) {
        try {
            // No zone is set, so times show in the JVM default zone.
            return new TimeFormat(pattern, new SimpleDateFormat(pattern, Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public synchronized String format(long timeMs) {
        return format.format(new Date(timeMs));
    }
}
