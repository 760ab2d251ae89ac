/*
 * Shortens counts by dividing them into thousands or millions and keeping one decimal below 10,
 * cut off rather than rounded.
 */
package text;

import java.util.Locale;

/** Short display of a count: 999, 1.2K, 15K, 3.4M. */
public final class CountFormatter {
    private CountFormatter() {
    }

    public static String format(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            return shorten(count / 1000.0) + "K";
        }
        return shorten(count / 1000000.0) + "M";
    }

    private static String shorten(double value) {
        // For example, 1999 gives 1.9K; 1000 gives "1.0", which becomes "1" once ".0" is removed,
        // so 1K; 15500 gives 15K.
        return value < 10 ? String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10).replace(".0", "")
                : String.valueOf((long) value);
    }
}
