package app.navigation;

import location.LocationInfo;

import threads.ThreadChecker;

import components.AppComponents;

import core.Log;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import stage.StageController;

import util.Messages;
import java.util.Objects;

/**
 * Records location selections on a BackStack and turns back navigation into location switches.
 * onLocationSelect() pushes a location item and goBack() pops one. The pop listener then selects
 * the location of the item left on top, or rootLocation once the stack is empty, and refreshes the
 * location info and the stage. Any event from the host's stageEvents clears the stack. dispose()
 * detaches both listeners and drops the stack and host, so no other method may run after it.
 */
public class BackStackController {

    /**
     * Where back navigation ends when the stack empties; it starts as home and is replaced by
     * changeRootLocation().
     */
    private String rootLocation = "#home";
    private BackStack backStack;

    private StageController host;

    private final EventListener rootListener =
            new EventListener<Event>() {
                public void onEvent(Event e) {
                    backStack.clear();
                }
            };

    private EventListener backStackPopListener =
            new EventListener<Event>() {
                public void onEvent(Event e) {
                    BackStack.BackStackPopEvent popEvent = (BackStack.BackStackPopEvent) e;
                    BackStack.BackStackItem item = popEvent.item;

                    // Items of other kinds are ignored; a null item means the stack was emptied,
                    // so the root location is selected.
                    if (item instanceof BackStack.LocationBackStackItem || item == null) {
                        String locationId = rootLocation;
                        if (item != null) {
                            locationId = ((BackStack.LocationBackStackItem) item).locationId;
                            if (locationId == null) {
                                locationId = rootLocation;
                            }
                        }

                        Log.d("YoBackStackController", "onBackStackPop: switching location to " + locationId);

                        LocationInfo info = AppComponents.getHostModel().getLandscapeModel().getLocationInfo();
                        // The location is selected first, then the info is refreshed, then the
                        // stage is redrawn, so the stage sees the new selection.
                        info.selectLocation(locationId, true);
                        info.refresh();
                        host.refreshStage(true);
                    }
                }
            };

    public BackStackController(StageController host) {
        this.backStack = new BackStack();
        this.host = host;
        this.backStack.events.addListener(backStackPopListener);
        host.stageEvents.addListener(rootListener);
    }

    public void changeRootLocation(String locationId) {
        Log.d("YoBackStackController", "changeRootLocation: " + locationId);
        ThreadChecker.assertMainThread();
        Objects.requireNonNull(locationId, "location id can not be null");
        this.rootLocation = locationId;
        if (backStack.isEmpty()) {
            return;
        }
        BackStack.BackStackItem item = backStack.peek();
        if (!(item instanceof BackStack.LocationBackStackItem)) {
            return;
        }
        BackStack.LocationBackStackItem topItem = (BackStack.LocationBackStackItem) item;
        if (!topItem.locationId.equals(locationId)) {
            return;
        }

        // Example: with stack [A, B], changing the root to B removes A and leaves [B]; popping B
        // then empties the stack, and the listener selects B as the root.
        backStack.removeBottom();
    }

    public void dispose() {
        this.backStack.events.removeListener(backStackPopListener);
        if (this.host != null) {
            this.host.stageEvents.removeListener(rootListener);
        }
        this.host = null;
        this.backStack = null;
    }

    public void onLocationSelect(String locationId, boolean ifNeedBackOnly) {
        Log.d("YoBackStackController", "onLocationSelect: " + locationId);
        ThreadChecker.assertMainThread();
        Objects.requireNonNull(locationId, "locationId can't be null");
        // Home is never pushed; a return to the root is expressed by emptying the stack instead.
        Messages.checkArgument(!"#home".equals(locationId), "Home not allowed here");
        BackStack.BackStackItem item = backStack.peek();
        // With ifNeedBackOnly, the selection is recorded only if the stack already holds an item.
        if (ifNeedBackOnly && item == null) {
            Log.d("YoBackStackController", "onLocationSelect: skipping");
            return;
        }

        BackStack.BackStackItem newItem = new BackStack.LocationBackStackItem(locationId);

        // equals() returns false for a null top, so an empty stack always gets the push.
        if (newItem.equals(item)) {
            Log.d("YoBackStackController", "onLocationSelect: skipping");
            return;
        }

        backStack.push(newItem);
    }

    public boolean goBack() {
        ThreadChecker.assertMainThread();
        // Returns false when the stack was empty; then no pop event fires and the location does
        // not change.
        return backStack.pop();
    }
}
