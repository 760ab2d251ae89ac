/*
 * Converts, compares, formats and parses epoch-millisecond times, with -1 as the unset marker
 * throughout: parse failures return it and format prints it as "undefined". Each formatter is a
 * fresh strict UTC SimpleDateFormat, so none is shared between calls.
 */
package app.dates;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** Time helpers. Times are epoch milliseconds (UTC); {@link #UNDEFINED} marks a time not set. */
public final class TimeUtils {
    public static final long UNDEFINED = -1;
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    private TimeUtils() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static boolean isUndefined(long time) {
        return time == UNDEFINED;
    }

    public static boolean isSet(long time) {
        return time != UNDEFINED;
    }

    /** The current time as shown by a clock in the given zone, counted from the epoch. */
    public static long localMillis(TimeZone zone) {
        return toZoneTime(now(), zone);
    }

    /**
     * Adds the zone's offset at that instant, daylight saving included: 12:00 UTC in a zone at +3
     * h becomes 15:00 read as UTC, a clock reading rather than a real instant.
     */
    public static long toZoneTime(long time, TimeZone zone) {
        return time + zone.getOffset(time);
    }

    public static int compare(long a, long b) {
        return Long.compare(a, b);
    }

    /** Compares two times, by their days only when byDay is true. */
    public static int compare(long a, long b, boolean byDay) {
        // floorDiv rounds negatives down, so -1 ms falls on day -1, not epoch day 0; days break at
        // UTC midnight, so times from toZoneTime compare by that zone's days.
        return byDay ? Long.compare(Math.floorDiv(a, DAY_MS), Math.floorDiv(b, DAY_MS)) : compare(a, b);
    }

    public static String format(long time) {
        if (isUndefined(time)) {
            return "undefined";
        }
        // Minute precision only; seconds are dropped.
        return utcFormat("yyyy-MM-dd'T'HH:mm'Z'").format(time);
    }

    /** Parses "yyyy-MM-dd" (UTC midnight); null or bad text gives UNDEFINED. */
    public static long parseDate(String text) {
        return parse("yyyy-MM-dd", text);
    }

    /** Parses "HH:mm" as milliseconds after midnight; null or bad text gives UNDEFINED. */
    public static long parseTime(String text) {
        return parse("HH:mm", text);
    }

    private static long parse(String pattern, String text) {
        if (text == null) {
            return UNDEFINED;
        }
        try {
            // Strict parsing rejects out-of-range fields: "2020-02-30" or "25:00" gives UNDEFINED
            // instead of rolling over. DateFormat.parse ignores text after a valid prefix. "08:30"
            // parses on 1970-01-01 UTC to 30600000.
            return utcFormat(pattern).parse(text).getTime();
        } catch (ParseException e) {
            return UNDEFINED;
        }
    }

    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }
}
