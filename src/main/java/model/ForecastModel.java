/*
 * Gathers the selected location, a Forecast around the clock's moment and a MomentModel around the
 * clock's weather. Forecast keeps the clock's own Moment object, and setMoment calls assign on it
 * rather than swapping it, so the clock and the time bar share one moment. MomentModel is an inner
 * class so that it can reach forecast.
 */
package model;

import clock.ClockState;
import components.AppComponents;
import location.LocationInfo;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.time.Moment;
import weather.WeatherModel;

/**
 * The forecast the stage shows: the selected location, the forecast's moment and its weather. The
 * moment and the weather are the session clock's, so the time bar and the clock are one moment.
 */
public class ForecastModel {
    /**
     * Read from AppComponents at construction, before the constructor body runs.
     */
    private final LocationInfo location = AppComponents.getInstance().getLocation();
    private final Forecast forecast;
    private final MomentModel momentModel;

    public ForecastModel(ClockState clock) {
        forecast = new Forecast(clock.moment);
        momentModel = new MomentModel(clock.weather);
    }

    public LocationInfo getLocation() {
        return location;
    }

    public Forecast getForecast() {
        return forecast;
    }

    public MomentModel getMomentModel() {
        return momentModel;
    }

    public static final class Forecast {
        /** The forecast moment the user looks at. */
        public final Moment moment;

        Forecast(Moment moment) {
            this.moment = moment;
        }
    }

    /** The chosen moment and the weather at it; onChange fires when the moment is set. */
    public final class MomentModel {
        public final EventDispatcher<Event> onChange = new EventDispatcher<>();
        public final WeatherModel weather;

        MomentModel(WeatherModel weather) {
            this.weather = weather;
        }

        public void setMoment(Moment moment) {
            // The reference the clock holds stays the same; listeners are told only after the
            // moment is updated.
            forecast.moment.assign(moment);
            onChange.dispatch(new Event("change"));
        }
    }
}
