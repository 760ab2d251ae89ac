/*
 * Lazily builds a forecast panel and keeps its moment in two-way sync with the session clock's
 * moment. ensurePanel creates the panel on first call. The app listener copies the clock moment
 * into the panel, and the panel listener stops the stage player and copies the panel moment back
 * into the clock. The shared syncing flag keeps the panel listener from echoing assignments made
 * by the app listener or by createPanel. A sale-limit listener queues a day-limit refresh on the
 * GL thread, and dispose removes all three listeners and drops the panel so ensurePanel can build
 * a new one.
 */
package app.landscape.hud;

import model.Session;

import kotlin.Unit;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Moment;

import stage.StageController;

import sale.SaleLimit;
import sale.SaleState;

import yo.lib.gl.ui.forecastPanel.ForecastPanel;

public class ForecastPanelHolder {
    private ForecastPanel panel;
    private StageController app;
    private EventListener appMomentListener = new EventListener<Event>() {
        @Override
        public void onEvent (Event e) {
            // Raising syncing before the assign makes panelMomentListener ignore the change event
            // that the assign fires, so the clock is not written back into itself.
            syncing = true;
            Moment appMoment = app.getSession().getClock().moment;
            panel.getMoment().assign(appMoment);
            syncing = false;
        }
    };
    private EventListener panelMomentListener = new EventListener<Event>() {
        @Override
        public void onEvent (Event e) {
            if (syncing) return;
            // Only changes that arrive while syncing is false reach here, such as ones made
            // through the panel; they stop the stage timer's player, then drive the session clock.
            app.getStageView().timer.getPlayer().stop();
            Moment panelMoment = panel.getMoment();
            app.getSession().getClock().moment.assign(panelMoment);
        }
    };
    private EventListener limitListener = new EventListener<Event>() {
        private Unit updateLimit () {
            // The holder may have been disposed while the task was queued.
            if (panel == null) return null;
            updateDayLimit();
            return null;
        }

        @Override
        public void onEvent (Event e) {
            // A disposed app drops the event, and a missing GL thread controller is raised as an
            // error rather than updating on the calling thread.
            if (app.isDisposed()) return;
            if (!app.hasGlThreadController()) throw new RuntimeException("App.glThreadController is null");
            // The update runs later on the GL thread, which is why updateLimit rechecks panel.
            app.getGlThreadController().queue(() -> updateLimit());
        }
    };


    public ForecastPanelHolder (StageController app) {
        this.app = app;
    }

    /**
     * True during createPanel so the initial assign is not echoed back. It is cleared once setup is
     * done.
     */
    private boolean syncing = true;

    private ForecastPanel createPanel () {
        float scale = app.getStageView().getStage().getUiManager().scale;
        Session session = app.getSession();
        // syncing stays true across listener setup and the initial assign below, so that assign is
        // not echoed back to the clock.
        syncing = true;
        session.getClock().moment.onChange.add(appMomentListener);
        panel = new ForecastPanel(session.getEntry());
        panel.setAutoSwipeToSelection(true);
        panel.getMoment().onChange.add(panelMomentListener);
        panel.getMoment().assign(session.getClock().moment);
        float margin = 20;
        // Example: a UI scale of 1.5 gives a side margin of 30; the cast truncates, so 1.25 gives
        // 25.
        panel.sideMargin = (int) (scale*margin);
        syncing = false;
        // Sets the day limit once before subscribing, so the panel is correct even if the limit
        // never changes.
        updateDayLimit();
        SaleState.instance.getLimit().onChange.add(limitListener);
        return panel;
    }

    private void updateDayLimit () {
        SaleLimit limit = SaleState.instance.getLimit();
        // -1 is passed when the sale limit is off; otherwise the limited day count is passed.
        int value = limit.isLimited() ? limit.getDayCount() : -1;
        panel.setLimitedDayCount(value);
    }

    public void dispose () {
        // Nothing happens if the panel was never created, since the listeners are only added in
        // createPanel.
        if (panel != null) {
            SaleState.instance.getLimit().onChange.remove(limitListener);
            app.getSession().getClock().moment.onChange.remove(appMomentListener);
            panel.getMoment().onChange.remove(panelMomentListener);
            panel.dispose();
            // Clearing panel lets ensurePanel build a fresh one and makes a queued limit update
            // return early.
            panel = null;
        }
    }

    public ForecastPanel getPanel() {
        return panel;
    }

    public ForecastPanel ensurePanel() {
        if (panel == null) {
            // createPanel already assigns panel, so this stores the same object again.
            panel = createPanel();
        }
        return panel;
    }
}
