/*
 * Builds a `TimeBar` on first request and keeps it in sync with the forecast and app state.
 * Moments flow both ways. Forecast moment changes are copied into the bar with `momentSetListener`
 * detached, so the copy does not echo back. A moment the user sets on the bar stops the clock and
 * is written to the moment model. Light, the limited day count and tomorrow visibility are
 * refreshed from the landscape context, sale state and options. Sale and options changes are
 * posted to the host's thread first. `dispose()` removes each listener.
 */
package app.landscape.hud;

import landscape.OptionChange;

import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Moment;

import stage.StageController;

import settings.TimeBarSettings;

import sale.SaleLimit;
import sale.SaleState;
import model.ForecastModel;
import core.Log;
import view.ForecastView;
import yo.lib.gl.ui.timeBar.TimeBar;
import yo.lib.model.repository.Options;

public class TimeBarController {

    private StageController host;

    private TimeBar timeBar;

    public TimeBarController(StageController host) {
        this.host = host;
    }

    private TimeBar createTimeBar() {
        ForecastModel model = this.host.getModel();
        ForecastView view = this.host.getView();

        // The field is assigned here, before the update calls below, because they read
        // `this.timeBar`.
        this.timeBar = new TimeBar(model.getLocation(), model.getForecast());
        view.host.getLandscapeContext().onChange.add(landscapeListener);
        model.getForecast().moment.onChange.add(momentChangeListener);
        // The moment is copied before `momentSetListener` is added, so the first copy does not
        // stop the clock.
        this.timeBar.getMoment().assign(model.getForecast().moment);
        this.timeBar.getMoment().onChange.add(momentSetListener);

        updateLight();
        updateLimitedDayCount();

        SaleState.instance.getInfo().onChange.add(limitListener);
        updateTomorrowVisibility();
        Options.getRead().onChange.subscribe(optionsListener);
        return timeBar;
    }

    private EventListener landscapeListener = (EventListener<Event>) (event) -> onLandscapeChanged(event);

    private void onLandscapeChanged(Event event) {
        OptionChange change = (OptionChange)((DataEvent)event).data;
        // Only limit or tomorrow option changes refresh the light.
        if (change.limit || change.tomorrow) updateLight();
    }

    private EventListener limitListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            host.getThreadController().post(() -> {
                updateLimitedDayCount();
                return null;
            });
        }
    };

    private void updateLimitedDayCount() {
        SaleLimit info = SaleState.instance.getInfo();
        // -1 means the days are not limited.
        int dayCount = info.isLimited() ? info.getDayCount() : -1;
        this.timeBar.setLimitedDayCount(dayCount);
    }

    private EventListener optionsListener = new EventListener() {
        @Override
        public void onEvent(Object event) {
            host.getThreadController().post(() -> {
                updateTomorrowVisibility();
                return null;
            });
        }
    };

    private void updateTomorrowVisibility() {
        this.timeBar.setTomrrowVisible(TimeBarSettings.isTomorrowVisible());
        this.timeBar.setMinimalHoursToFillScreen(TimeBarSettings.minimalHours());
    }

    private EventListener momentChangeListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // Detached during the copy so that the forecast's own changes are not treated as a
            // user choice that stops the clock.
            timeBar.getMoment().onChange.remove(momentSetListener);

            ForecastModel model = host.getModel();
            timeBar.getMoment().assign(model.getForecast().moment);
            timeBar.getMoment().onChange.add(momentSetListener);
        }
    };

    private EventListener momentSetListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // A moment picked on the bar stops the clock first, so it does not move the forecast
            // away from the chosen moment.
            host.getView().host.getClock().stop();
            Moment moment = timeBar.getMoment();
            host.getMomentModel().setMoment(moment);
        }
    };

    private void updateLight() {
        ForecastView view = host.getView();
        // With no view, the light is left as it was.
        if (view == null) {
            Log.warn("ForecastTimeBarView.updateBarLight(), view is null");
            return;
        }
        int light = view.host.getLandscapeContext().lightState.getLight();
        timeBar.setLight(light);
    }

    public void dispose() {
        // Removed even when no bar was ever created; the other listeners exist only after
        // `createTimeBar()`.
        SaleState.instance.getInfo().onChange.remove(limitListener);
        if (timeBar != null) {
            timeBar.getMoment().onChange.remove(momentSetListener);
            host.getModel().getForecast().moment.onChange.remove(momentChangeListener);
            host.getView().host.getLandscapeContext().onChange.remove(landscapeListener);
            Options.getRead().onChange.unsubscribe(optionsListener);
        }
    }

    public TimeBar getTimeBar() {
        return this.timeBar;
    }

    public TimeBar obtainTimeBar() {
        // The bar is created on the first call only; later calls return the same bar.
        if (this.timeBar == null) this.timeBar = createTimeBar();
        return this.timeBar;
    }
}
