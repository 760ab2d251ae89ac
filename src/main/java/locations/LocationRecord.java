/*
 * Holds a location's fixed place data, its one editable field (the landscape id) and the time of
 * the last apply(). The update time starts undefined, which isDue reads as due and isUpdatedSince
 * as up to date. setLandscapeId does not stamp the time; only apply() does, so callers set fields
 * first and apply after.
 */
package locations;

import java.util.TimeZone;

import app.dates.TimeUtils;

/**
 * What the app keeps per location, keyed by location id: its place (name, region, feature code),
 * time zone and chosen landscape. apply() commits an edit.
 */
public class LocationRecord {
    private final String id;
    private final String name;
    private final String region;
    private final String featureCode;
    private final TimeZone timezone;
    private String landscapeId;
    private long updateTime = TimeUtils.UNDEFINED;

    public LocationRecord(String id, String name, String region, String featureCode, TimeZone timezone) {
        this.id = id;
        this.name = name;
        this.region = region;
        this.featureCode = featureCode;
        this.timezone = timezone;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubName() {
        return region;
    }

    /** The place as the location server describes it; here the record itself. */
    public LocationRecord getServerInfo() {
        return this;
    }

    /** A named place: a geonames populated place ("PPL...") or administrative area ("ADM..."). */
    public boolean isLocality() {
        // Checks the feature code's prefix; a null code is never a locality.
        return featureCode != null && (featureCode.startsWith("PPL") || featureCode.startsWith("ADM"));
    }

    public String getFeatureCode() {
        return featureCode;
    }

    public TimeZone getTimezone() {
        return timezone;
    }

    public String getLandscapeId() {
        return landscapeId;
    }

    public void setLandscapeId(String landscapeId) {
        this.landscapeId = landscapeId;
    }

    public void apply() {
        updateTime = TimeUtils.now();
    }

    /** Whether at least `hours` have passed, by the location's clock (localTime), since the last edit. */
    public boolean isDue(long localTime, int hours) {
        // Converts the stored edit time into the location's zone before subtracting it from
        // localTime; with hours 3 the threshold is 10 800 000 ms. A record that was never applied
        // is always due.
        return TimeUtils.isUndefined(updateTime)
                || localTime - TimeUtils.toZoneTime(updateTime, timezone) >= hours * 3600000L;
    }

    /** Whether the record is up to date at time: not edited after it. */
    public boolean isUpdatedSince(long time) {
        // True when time is at or after the last edit; e.g. an edit at 500 is up to date for 500
        // and later, not for 499.
        return TimeUtils.isUndefined(updateTime) || updateTime <= time;
    }
}
