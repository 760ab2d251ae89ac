package model;

import components.AppComponents;
import location.LocationInfo;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.time.Moment;
import weather.WeatherModel;

/** The forecast the stage shows: the selected location, the forecast's moment and its weather. */
public class ForecastModel {
    private final LocationInfo location = AppComponents.getInstance().getLocation();
    private final Forecast forecast = new Forecast();
    private final MomentModel momentModel = new MomentModel();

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
        public final Moment moment = new Moment();
    }

    /** The chosen moment and the weather at it; onChange fires when the moment is set. */
    public final class MomentModel {
        public final EventDispatcher<Event> onChange = new EventDispatcher<>();
        public final WeatherModel weather = new WeatherModel();

        public void setMoment(Moment moment) {
            forecast.moment.assign(moment);
            onChange.dispatch(new Event("change"));
        }
    }
}
