/*
 * Guards that throw on a false condition, IllegalArgumentException for bad arguments and
 * IllegalStateException for bad state, plus formatStack, which prints a Throwable's stack trace
 * and any other value, null included, through String.valueOf.
 */
package util;

/** Checks and comparisons that the app's code shares. */
public final class Messages {
    private Messages() {
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static String formatStack(Object stack) {
        return stack instanceof Throwable ? core.Log.stackTraceOf((Throwable) stack) : String.valueOf(stack);
    }
}
