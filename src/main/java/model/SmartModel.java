/*
 * Holds the LocationInfo given at construction; it never creates or replaces it.
 */
package model;

import location.LocationInfo;

/** The app's model: the location manager (the selected location). */
public class SmartModel {
    private final LocationInfo locationManager;

    public SmartModel(LocationInfo locationManager) {
        this.locationManager = locationManager;
    }

    public LocationInfo getLocationManager() {
        return locationManager;
    }
}
