package diagnostics;

/** Stand-in for the crash reporting SDK (not served here): writes each report to the app's log. */
public final class ErrorReporter {
    public static final ErrorReporter INSTANCE = new ErrorReporter();

    private ErrorReporter() {
    }

    public static void report(Throwable t) {
        core.Log.error("ErrorReporter: " + t, core.Log.stackTraceOf(t));
    }

    public static void recordException(Throwable t) {
        report(t);
    }

    public static void setKey(String key, String value) {
        core.Log.i("ErrorReporter", key + "=" + value);
    }
}
