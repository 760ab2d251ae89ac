/*
 * Lazily builds a time indicator bound to the session clock's moment and keeps its label in step
 * with clock and swipe state. ensureIndicator creates it once and attaches a HUD layout helper,
 * whose listener refreshes the swipe host unless the feature flag is on. It also subscribes to
 * clock changes, swipe state changes and indicator resizes. Clock and swipe events recompute the
 * label's date visibility and column animation, resizes invalidate the host, and dispose undoes
 * these subscriptions if the indicator exists.
 */
package app.landscape.hud;

import clock.ClockState;

import app.dates.DateRange;
import app.dates.TimeUtils;

import interaction.HudLayout;

import rs.lib.gl.ui.SwipeController;
import rs.lib.mp.event.ChangeEvent;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.InteractionEvent;

import options.FeatureFlags;

import yo.lib.gl.ui.TimeIndicator;
import yo.lib.gl.ui.TimeLabel;

public class TimeIndicatorController {
    private TimeIndicator indicator;
    private HudLayout hudLayout;
    private LandscapeViewHost host;
    private HudLayout.Listener layoutListener = event -> onSwipe(event);
    private EventListener<ChangeEvent> timeListener = event -> onTimeChanged(event);
    private EventListener swipeListener = event -> onSwipeUpdate(event);

    public TimeIndicatorController (LandscapeViewHost host) {
        this.host = host;
    }

    private void refreshHud() {
        if (!FeatureFlags.isEnabled()) {
            host.getSwipeHost().refresh();
        }
    }

    /** Contract - call only once */
    private TimeIndicator createIndicator() {
        var app = host.getController();
        var session = app.getSession();
        // The indicator is given the session clock's moment object itself.
        indicator = new TimeIndicator(session.getClock().moment);
        indicator.setHudReadConflict(host.getHudReadConflict());
        indicator.setInteractive(true);
        hudLayout = new HudLayout();
        hudLayout.attach(indicator, layoutListener);
        // Listens to changes of the clock as a whole, not only of its moment.
        host.getController().getSession().getClock().onChange.add(timeListener);
        indicator.onResize.subscribe(invalidateListener);
        host.getSwipeHost().getSwipeController().onStateChange.subscribe(swipeListener);
        return indicator;
    }

    private EventListener invalidateListener = new EventListener() {
        @Override
        public void onEvent(Object object) {
            host.invalidate();
        }
    };

    private void onSwipe(InteractionEvent swipeEvent) {
        refreshHud();
    }

    private void onTimeChanged(ChangeEvent event) {
        updateLabel();
    }

    private void onSwipeUpdate(Object event) {
        updateLabel();
    }

    private void updateLabel() {
        ClockState clock = host.getController().getSession().getClock();
        SwipeController swipe = host.getSwipeHost().getSwipeController();
        // With no forecast range, isPastRangeEnd stays false.
        DateRange range = host.getController().getSession().getEntry().weather.forecast.getRange();
        boolean isPastRangeEnd = false;
        if (range != null) {
            // The range end is converted into the moment's time zone before comparing; a result of
            // 0 or more means the moment is at or past the end.
            isPastRangeEnd = TimeUtils.compare(
                    clock.moment.getTimeMs(),
                    TimeUtils.toZoneTime(
                            range.end,
                            clock.moment.getTimeZone()),
                    true) >= 0;
        }

        // Example: HUD state 0, a moment of tomorrow inside the range and swipe state 1 show the
        // date, while the same case with swipe state 0 hides it.
        TimeLabel timeLabel = indicator.getTimeLabel();
        // && binds tighter than ||. The date shows for HUD state 2, or for a non-today moment
        // while the swipe state is 1, or when isPastRangeEnd is true.
        timeLabel.setDateVisible(host.getHudState() == 2 || !clock.moment.isToday() && swipe.getState() == 1 || isPastRangeEnd);
        // Column animation runs only in HUD state 0.
        timeLabel.setAnimateColumn(host.getHudState() == 0);
    }

    public void dispose() {
        // Nothing was subscribed if the indicator was never created.
        if (indicator == null) return;
        hudLayout.dispose();
        hudLayout = null;
        host.getController().getSession().getClock().onChange.remove(timeListener);
        indicator.onResize.unsubscribe(invalidateListener);
        host.getSwipeHost().getSwipeController().onStateChange.unsubscribe(swipeListener);
    }

    public TimeIndicator getIndicator() {
        return indicator;
    }

    /** Updates the time label appearance */
    public void refresh() {
        updateLabel();
    }

    public TimeIndicator ensureIndicator() {
        if (indicator == null) {
            // createIndicator already assigns the field, so this stores the same object again.
            indicator = createIndicator();
        }
        return indicator;
    }
}
