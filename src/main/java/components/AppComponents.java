/*
 * Holds one process-wide set of app components, rebuilt whenever AppServices reports a different
 * application Context. Fields initialize in declaration order. context comes first and throws if
 * AppServices.init has not run; location follows, and model and the inner classes read it.
 * Locations, HostModel, LandscapeModel and LandscapeRepository all return or resolve through that
 * single location. Features and RemoteConfig read values from Prefs.remote(), defaulting to false
 * and 0.
 */
package components;

import android.content.Context;

import controls.SliderControl;
import core.AppServices;
import diagnostics.Analytics;
import i18n.LocaleManager;
import location.LocationInfo;
import locations.LandscapeManager;
import locations.LocationRecord;
import model.SmartModel;
import settings.Prefs;

/**
 * The app's service locator: the selected location and the app model, feature switches, remote
 * configuration, the landscape chosen per location, view controls, the locale manager and analytics.
 * Created on first use, after core.AppServices has its Context.
 */
public final class AppComponents {
    private static AppComponents instance;

    public final AnalyticsLog analytics = new AnalyticsLog();
    /** The view's live controls; null where the view has none. */
    public ViewComponents viewComponents = new ViewComponents();

    private final Context context = AppServices.getInstance().getContext();
    private final LocationInfo location = new LocationInfo();
    private final SmartModel model = new SmartModel(location);
    private final Locations locations = new Locations();
    private final HostModel hostModel = new HostModel();
    private final Features features = new Features();
    private final RemoteConfig remoteConfig = new RemoteConfig();
    private final LandscapeRepository landscapeRepository = new LandscapeRepository();
    private final LocaleManager localeManager = new LocaleManager();

    private AppComponents() {
    }

    /** The components belong to the running application; a new one (the app started again) gets new ones. */
    public static synchronized AppComponents getInstance() {
        // This is an identity comparison. A different Context object replaces every component,
        // dropping the old location, model and view controls.
        if (instance == null || instance.context != AppServices.getInstance().getContext()) {
            instance = new AppComponents();
        }
        return instance;
    }

    public static HostModel getHostModel() {
        return getInstance().hostModel;
    }

    public LocationInfo getLocation() {
        return location;
    }

    public Locations getLocations() {
        return locations;
    }

    public SmartModel getModel() {
        return model;
    }

    public Features getFeatures() {
        return features;
    }

    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public LandscapeRepository getLandscapeRepository() {
        return landscapeRepository;
    }

    public LocaleManager getLocaleManager() {
        return localeManager;
    }

    public final class Locations {
        public LocationInfo getCurrent() {
            return location;
        }
    }

    /** The host's model; it is loaded when the components are created. */
    public final class HostModel {
        private final LandscapeModel landscapeModel = new LandscapeModel();

        public boolean isLoaded() {
            // Checks the static instance, so this is true once any components have been created.
            return instance != null;
        }

        public LandscapeModel getLandscapeModel() {
            return landscapeModel;
        }
    }

    public final class LandscapeModel {
        public LocationInfo getLocationInfo() {
            return location;
        }
    }

    /** Feature switches, set by the remote configuration; off unless set. */
    public static final class Features {
        public boolean isEnabled(String name) {
            return Prefs.remote().getBoolean(name, false);
        }

        /** How many sale offers the remote configuration has, 0 when none. */
        public int getSaleCount() {
            // Negative stored counts are clamped, so -3 gives 0.
            return Math.max(0, Prefs.remote().getInt("sale_count", 0));
        }
    }

    public static final class RemoteConfig {
        public boolean getBoolean(String key) {
            return Prefs.remote().getBoolean(key, false);
        }
    }

    /** The landscape chosen for each location (see locations.LocationRecord). */
    public final class LandscapeRepository {
        /** The built-in landscape shown where none is chosen, e.g. on first run. */
        public static final String DEFAULT_LANDSCAPE_ID = "ocean";

        /**
         * Falls back to DEFAULT_LANDSCAPE_ID in three cases: the id does not resolve,
         * LandscapeManager has no record for it, or the record has no landscape id. An unknown
         * location id therefore yields "ocean".
         */
        public String getLandscapeId(String locationId) {
            String id = location.resolveLocationId(locationId);
            LocationRecord info = id == null ? null : LandscapeManager.find(id);
            return info == null || info.getLandscapeId() == null ? DEFAULT_LANDSCAPE_ID : info.getLandscapeId();
        }
    }

    public static final class ViewComponents {
        public SliderControl sliderControl = new SliderControl();
        private boolean invalid;

        /**
         * Only marks the controls as stale; apply does the work.
         */
        public void invalidate() {
            invalid = true;
        }

        /** Re-reads the controls' committed values after invalidate(). */
        public void apply() {
            if (!invalid) {
                return;
            }
            // The flag is cleared before validate, so a second apply without a new invalidate does
            // nothing.
            invalid = false;
            sliderControl.validate();
        }
    }

    public static final class AnalyticsLog {
        public void logEvent(String name) {
            Analytics.logEvent(name);
        }
    }
}
