/*
 * Writes messages to the Android log and keeps the last 100 lines in memory, so dump can return
 * them for reports. Every public method goes through write. The many names are aliases for the
 * debug, verbose, info, warn and error levels, and those without a tag use TAG.
 */
package core;

import java.util.ArrayDeque;

/** The app's log: writes to the Android log and keeps the latest lines for error reports. */
public class Log {
    public static final String TAG = "yo";
    private static final int KEPT_LINES = 100;
    private static final ArrayDeque<String> recent = new ArrayDeque<>();

    protected Log() {
    }

    /**
     * Each line is printed first, then added to the buffer under a lock, so concurrent writers
     * cannot corrupt the buffer.
     */
    private static void write(int priority, String tag, String message) {
        android.util.Log.println(priority, tag, message);
        synchronized (recent) {
            // When 100 lines are already kept, the oldest is dropped before the new one is added,
            // so the buffer never grows past KEPT_LINES.
            if (recent.size() == KEPT_LINES) {
                recent.removeFirst();
            }
            // Kept lines read "tag: message".
            recent.addLast(tag + ": " + message);
        }
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is used as it is, so a message with a literal '%' never
        // reaches String.format.
        return args.length == 0 ? format : String.format(format, args);
    }

    public static void d(String tag, String format, Object... args) {
        write(android.util.Log.DEBUG, tag, format(format, args));
    }

    public static void v(String tag, String format, Object... args) {
        write(android.util.Log.VERBOSE, tag, format(format, args));
    }

    public static void debug(String message) {
        write(android.util.Log.DEBUG, TAG, message);
    }

    public static void debug(String tag, String message) {
        write(android.util.Log.DEBUG, tag, message);
    }

    public static void i(String message) {
        write(android.util.Log.INFO, TAG, message);
    }

    public static void i(String tag, String message) {
        write(android.util.Log.INFO, tag, message);
    }

    public static void info(String message) {
        i(message);
    }

    public static void info(String tag, String message) {
        i(tag, message);
    }

    public static void notice(String message) {
        i(message);
    }

    public static void log(String message) {
        i(message);
    }

    public static void w(String message) {
        write(android.util.Log.WARN, TAG, message);
    }

    public static void warn(String message) {
        w(message);
    }

    public static void warning(String message) {
        w(message);
    }

    public static void e(String message) {
        write(android.util.Log.ERROR, TAG, message);
    }

    public static void error(String message) {
        e(message);
    }

    public static void error(String message, String details) {
        // Message and details are joined into one entry, separated by a newline.
        e(message + "\n" + details);
    }

    public static void errorWithDetails(String message, String details) {
        error(message, details);
    }

    public static String stackTraceOf(Throwable t) {
        return android.util.Log.getStackTraceString(t);
    }

    /** The latest lines written, oldest first. */
    public static String dump() {
        synchronized (recent) {
            // The lock keeps the buffer from changing while it is joined; an empty buffer gives an
            // empty string.
            return String.join("\n", recent);
        }
    }
}
