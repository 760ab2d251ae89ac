/*
 * One process-wide map from resolved location id to record, seeded with the home record when the
 * class loads. add replaces any record with the same id, which is how a server record takes over
 * from a placeholder. find and add are synchronized on the class.
 */
package locations;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

/** The per-location records by location id, in memory; the home location is always there. */
public final class LandscapeManager {
    /** The id the "#home" location resolves to. */
    public static final String HOME_ID = "home";

    private static final Map<String, LocationRecord> records = new HashMap<>();

    static {
        add(new LocationRecord(HOME_ID, "Home", null, null, TimeZone.getDefault()));
    }

    private LandscapeManager() {
    }

    /** The record of a resolved location id, or null for an unknown one. */
    public static synchronized LocationRecord find(String locationId) {
        return records.get(locationId);
    }

    /** The record to change; the location must be known. */
    public static LocationRecord edit(String locationId) {
        // Throws NullPointerException naming the id when the location is unknown.
        return Objects.requireNonNull(find(locationId), "unknown location " + locationId);
    }

    public static synchronized void add(LocationRecord record) {
        records.put(record.getId(), record);
    }
}
