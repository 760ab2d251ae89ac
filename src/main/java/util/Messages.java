package util;

import java.util.Objects;

/** Checks and comparisons that the app's code shares. */
public final class Messages {
    private Messages() {
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equal(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean isEqual(String a, String b) {
        return Objects.equals(a, b);
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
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
