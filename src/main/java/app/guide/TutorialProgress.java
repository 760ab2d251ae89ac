/*
 * Tracks whether the user has moved the shown clock away from live time. The constructor
 * subscribes to the clock's changes, and each change calls refresh until the tutorial is complete.
 * refresh latches complete once the clock's moment is not live, and it dispatches a status event
 * on every call.
 */
package app.guide;

import clock.ClockState;

import rs.lib.mp.event.ChangeEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.event.EventListener;

/**
 * The session's progress in the time-swipe tutorial: complete once the user has moved the clock
 * off live time. refresh() re-evaluates it and reports on statusEvent; until complete, each clock
 * change refreshes it.
 */
public class TutorialProgress {
    public final EventDispatcher<Event> statusEvent = new EventDispatcher<>();
    private final ClockState clock;
    /**
     * Once true, this is never reset, so a later return to live time keeps the tutorial complete.
     */
    private boolean complete;

    public TutorialProgress(ClockState clock) {
        this.clock = clock;
        clock.onChange.add((EventListener<ChangeEvent>) e -> {
            // After completion, clock changes no longer dispatch status events; only an explicit
            // refresh call does.
            if (!complete) refresh();
        });
    }

    public boolean isComplete() {
        return complete;
    }

    public void refresh() {
        if (!clock.moment.isLive()) complete = true;
        statusEvent.dispatch(new Event("status"));
    }
}
