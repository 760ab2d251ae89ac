package app.navigation;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import rs.lib.mp.event.EventDispatcher;

import threads.ThreadChecker;

import core.Log;

import rs.lib.mp.event.Event;


/**
 * Keeps a last-in-first-out list of navigation items and announces each pop through events. push()
 * skips an item equal to the current top. pop() removes the top and fires a BackStackPopEvent with
 * the item now on top, or null when the stack became empty, so listeners can navigate to where the
 * user returns. clear(), pop() and push() assert the main thread; peek(), isEmpty() and
 * removeBottom() do not.
 */
public class BackStack {
    private List<BackStackItem> items = new LinkedList<>();

    public EventDispatcher events = new EventDispatcher();

    public void clear() {
        ThreadChecker.assertMainThread();
        Log.d("YoBackStack", "clear");
        items.clear();
    }

    public BackStackItem peek() {
        // Returns the top without removing it, or null for an empty stack.
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public boolean pop() {
        ThreadChecker.assertMainThread();
        Log.d("YoBackStack", "popItem: count=%d", items.size());
        // An empty stack returns false and fires no event.
        if (items.isEmpty()) return false;

        items.remove(items.size() - 1);
        // Example: with [A, B] the pop removes B and the event carries A; with [A] the event
        // carries null.
        BackStackItem item = items.isEmpty() ? null : items.get(items.size() - 1);
        BackStackPopEvent e = new BackStackPopEvent(item);
        events.fire(e);
        return true;
    }

    public void push(BackStackItem item) {
        ThreadChecker.assertMainThread();
        int before = items.size();
        Log.d("YoBackStack", "putItem: %s", item);
        // Equality comes from the item's equals(), so a location item for the same location as the
        // top is not pushed twice in a row.
        if (!items.isEmpty() && (items.get(items.size() - 1)).equals(item)) return;

        items.add(item);
        Log.d("YoBackStack", "putItem: items before %d, after %d", before, items.size());
    }

    public void removeBottom() {
        Log.d("YoBackStack", "removeBottomItem");
        // Removes the oldest item; LinkedList throws IndexOutOfBoundsException on an empty list,
        // so callers check isEmpty() first.
        items.remove(0);
    }

    public static class BackStackPopEvent extends Event {
        public BackStackItem item;

        public BackStackPopEvent(BackStackItem item) {
            super(Event.Companion.defaultType());
            this.item = item;
        }
    }

    public static class BackStackItem {
        public String name;

        public BackStackItem(String name) {
            this.name = name;
        }

        public boolean equals(Object obj) {
            if (obj == null) return false;
            if (this == obj) return true;
            BackStackItem o = (BackStackItem) obj;
            // Plain items compare only by name; the location subclass adds its id to this check.
            return name.equals(o.name);
        }

        public String toString() {
            return name;
        }
    }

    public static class LocationBackStackItem extends BackStackItem {
        public String locationId;

        public LocationBackStackItem(String locationId) {
            super("location");
            // The id is required so that equals() and pop listeners can read it without null
            // checks.
            Objects.requireNonNull(locationId, "locationId can't be null");
            this.locationId = locationId;
        }

        public boolean equals(Object obj) {
            // Equal only when the names match, the other object is also a location item, and both
            // location ids are the same.
            if (!super.equals(obj)) return false;
            if (!(obj instanceof LocationBackStackItem)) return false;
            LocationBackStackItem o = (LocationBackStackItem) obj;
            return locationId.equals(o.locationId);
        }

        public String toString() {
            return super.toString() + String.format(", location=%s", locationId);
        }

    }
}
