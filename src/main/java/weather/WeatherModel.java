/*
 * Groups the current precipitation, the forecast range and the visibility distance of one weather.
 * WeatherWebClient.load fills the first two in place, so readers keep the same final objects
 * across loads.
 */
package weather;

import app.dates.DateRange;
import controls.SliderControl;

/** Weather of a place or moment: current conditions, the forecast's time range and visibility. */
public class WeatherModel {
    public final Current current = new Current();
    public final Forecast forecast = new Forecast();
    public final Visibility visibility = new Visibility();

    public static final class Current {
        public final Precipitation precipitation = new Precipitation();
    }

    public static final class Forecast {
        /**
         * Replaced on each load, and set to null when the answer has no forecast object or the
         * fetch failed.
         */
        public DateRange range;

        /** The time range the forecast covers, or null before one is loaded. */
        public DateRange getRange() {
            return range;
        }
    }

    public static final class Visibility {
        /** The visibility distance the view shows: the user's slider choice (see SliderControl). */
        public float getDistance() {
            // Read again on every call, because nothing is cached here.
            return SliderControl.storedDistance();
        }
    }
}
