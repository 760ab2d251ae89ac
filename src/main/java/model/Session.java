/*
 * Owns one clock and builds the entry and the tutorial progress from it, so all three share that
 * clock and its weather. Fields initialise in declaration order, so clock must stay above entry
 * and progress. updateEvent fires only when the pause state really changes.
 */
package model;

import app.guide.TutorialProgress;
import clock.ClockState;
import components.AppComponents;
import locations.LandscapeEntry;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

/** A stage session: its clock, landscape entry, tutorial progress and pause state. */
public class Session {
    /** Fired when the session changes, e.g. is paused or resumed. */
    public final EventDispatcher<Event> updateEvent = new EventDispatcher<>();

    private final ClockState clock = new ClockState();
    private final LandscapeEntry entry = new LandscapeEntry(AppComponents.getInstance().getLocation(), clock.weather);
    private final TutorialProgress progress = new TutorialProgress(clock);
    private boolean paused;

    public ClockState getClock() {
        return clock;
    }

    public LandscapeEntry getEntry() {
        return entry;
    }

    public TutorialProgress getProgress() {
        return progress;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        // A repeat call with the same value fires nothing.
        if (this.paused == paused) {
            return;
        }
        this.paused = paused;
        updateEvent.dispatch(new Event("update"));
    }
}
