/*
 * Pairs the session's weather with the location selection; getSelectedId reads the selection on
 * each call, so it follows later changes.
 */
package locations;

import location.LocationInfo;
import weather.WeatherModel;

/** The session's landscape entry: the selected location and its weather. */
public class LandscapeEntry {
    public final WeatherModel weather;
    private final LocationInfo location;

    public LandscapeEntry(LocationInfo location, WeatherModel weather) {
        this.location = location;
        this.weather = weather;
    }

    public String getSelectedId() {
        return location.getSelectedId();
    }

    public LocationInfo getLocationInfo() {
        return location;
    }
}
