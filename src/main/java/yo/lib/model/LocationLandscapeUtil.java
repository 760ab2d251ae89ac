/*
 * Keeps, for each location, a stored set of landscape ids the user was told about, under a key
 * built from the location id. findLandscapesToNotifyAbout compares the collection's ids with that
 * set, and markAllLandscapesNotified adds every current id to it.
 */
package yo.lib.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import settings.Prefs;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;

/**
 * Which added (not built-in) landscapes a location's user was already told about, kept in
 * SharedPreferences.
 */
public final class LocationLandscapeUtil {
    private LocationLandscapeUtil() {
    }

    /** The added landscapes not yet notified for this location, in id order. */
    public static String[] findLandscapesToNotifyAbout(String locationId) {
        // A location that was never marked reads as an empty set, so every added landscape is
        // reported.
        Set<String> notified = Prefs.app().getStringSet(key(locationId), new HashSet<>());
        List<String> found = new ArrayList<>();
        for (String id : LandscapeInfoCollection.ids()) {
            // Built-in landscapes are never reported.
            if (!LandscapeInfo.isNative(id) && !notified.contains(id)) {
                found.add(id);
            }
        }
        return found.toArray(new String[0]);
    }

    public static void markAllLandscapesNotified(String locationId) {
        // The set is copied before it is changed, because the one SharedPreferences returns must
        // not be modified.
        Set<String> notified = new HashSet<>(Prefs.app().getStringSet(key(locationId), new HashSet<>()));
        // Built-in ids are stored as well, and find skips them anyway.
        notified.addAll(LandscapeInfoCollection.ids());
        Prefs.app().edit().putStringSet(key(locationId), notified).apply();
    }

    private static String key(String locationId) {
        // Location "abc" gives the key "notified_landscapes.abc".
        return "notified_landscapes." + locationId;
    }
}
