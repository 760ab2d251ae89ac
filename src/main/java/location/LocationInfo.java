/*
 * Tracks which location is selected, saves it to the app preferences and tells listeners when it
 * changes. The id is stored as chosen ("#home" stays "#home") and resolved through
 * LandscapeManager only when read, so getId, getInfo and isSearchRequired follow the manager's
 * current records. Changes are batched: selectLocation and invalidate only mark the state dirty,
 * and apply() saves and fires once. An id the manager does not know gets a placeholder record at
 * once, which is replaced when the server's list arrives.
 */
package location;

import java.util.TimeZone;
import java.util.Objects;

import locations.LandscapeManager;
import locations.LocationRecord;
import locations.LocationWebClient;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import settings.Prefs;

/**
 * The selected location. Its id may be "#home", which stands for the home location. The selection
 * is kept in SharedPreferences; none yet marks the first run. An edit is invalidate() then apply(),
 * which saves it and fires changeEvents.
 */
public class LocationInfo {
    public static final String HOME = "#home";
    private static final String SELECTED_KEY = "selected_location";

    /** Fired on each applied change; onChange is the same event. */
    public final EventDispatcher<Event> changeEvents = new EventDispatcher<>();
    public final EventDispatcher<Event> onChange = changeEvents;

    private String selectedId;
    private boolean invalid;

    public LocationInfo() {
        // Null on the first run; register then does nothing.
        selectedId = Prefs.app().getString(SELECTED_KEY, null);
        register(selectedId);
    }

    /** The selected id as chosen, e.g. "#home". */
    public String getSelectedId() {
        return selectedId;
    }

    /** The selected location's resolved id, or null before any is selected. */
    public String getId() {
        return resolveLocationId(selectedId);
    }

    public boolean hasId() {
        return getId() != null;
    }

    /** Maps "#home" to the home location's id; an unknown id gives null. */
    public String resolveLocationId(String id) {
        if (HOME.equals(id)) {
            return LandscapeManager.HOME_ID;
        }
        // An id with no record resolves to null and so counts as not selected; register adds a
        // placeholder, so a freshly selected id resolves at once.
        return id != null && LandscapeManager.find(id) != null ? id : null;
    }

    /** The selected location's record; before any is selected, home's, where the app starts while search is required. */
    public LocationRecord getInfo() {
        String id = getId();
        // Falls back to home only for the lookup; getId still returns null.
        return LandscapeManager.find(id == null ? LandscapeManager.HOME_ID : id);
    }

    /** The selected location's record, or null before any is selected. */
    public LocationRecord getSelectedInfo() {
        String id = getId();
        return id == null ? null : LandscapeManager.find(id);
    }

    /** The home location is the one found by the device's position. */
    public boolean isGeoLocation() {
        return LandscapeManager.HOME_ID.equals(getId());
    }

    /** No location chosen yet: the user has to search for one. */
    public boolean isSearchRequired() {
        return getId() == null;
    }

    /** Selects a location; an id not known yet is added. With apply false the caller applies. */
    public void selectLocation(String id, boolean apply) {
        register(id);
        // Reselecting the same id does not invalidate, so the apply after it fires nothing unless
        // something else invalidated.
        if (!Objects.equals(id, selectedId)) {
            selectedId = id;
            invalidate();
        }
        if (apply) {
            apply();
        }
    }

    /** Tells listeners to read the location again. */
    public void refresh() {
        invalidate();
        apply();
    }

    public void invalidate() {
        invalid = true;
    }

    public void apply() {
        // Without a pending change apply writes and fires nothing, so a second call in a row has
        // no effect.
        if (!invalid) {
            return;
        }
        invalid = false;
        // Saved before the dispatch, so listeners that read the preference see the new id.
        Prefs.app().edit().putString(SELECTED_KEY, selectedId).apply();
        changeEvents.dispatch(new Event("change"));
    }

    /** An id not known yet stands under its own name until the server's record of it comes. */
    private void register(String id) {
        // Skips null, "#home" and known ids; because the placeholder makes the id known, each
        // unknown id triggers one fetch.
        if (id != null && !HOME.equals(id) && LandscapeManager.find(id) == null) {
            // The placeholder uses the id as its name and the device's default time zone.
            LandscapeManager.add(new LocationRecord(id, id, null, null, TimeZone.getDefault()));
            LocationWebClient.load(records -> {
                for (LocationRecord record : records) {
                    // Only the matching record replaces the placeholder; if none matches, the
                    // placeholder stays.
                    if (record.getId().equals(id)) {
                        LandscapeManager.add(record);
                        // Fires a change so views pick up the server's name and zone, even if
                        // another location is selected by then.
                        refresh();
                    }
                }
            });
        }
    }
}
