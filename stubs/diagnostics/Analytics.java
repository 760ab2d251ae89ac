package diagnostics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics SDK (not served here): logs each event and keeps the names logged,
 * in order, in {@link #events}.
 */
public final class Analytics {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private Analytics() {
    }

    public static void logEvent(String name) {
        logEvent(name, null);
    }

    public static void logEvent(String name, Map<String, String> params) {
        events.add(name);
        core.Log.i("Analytics", name + (params == null ? "" : " " + params));
    }
}
