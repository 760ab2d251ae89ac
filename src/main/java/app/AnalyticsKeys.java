/*
 * Holds analytics event-name constants; the private constructor blocks instances.
 */
package app;

/** Analytics event names. */
public final class AnalyticsKeys {
    public static final String ACTION = "action";

    private AnalyticsKeys() {
    }
}
