/*
 * Thin wrappers over the app's SharedPreferences: each flag is a fixed key with a default, read on
 * every call and written with apply(). Most methods pass through getBoolean and setBoolean; times
 * come from TimeUtils.now and read as TimeUtils.UNDEFINED when absent. Keys are plain strings, so
 * renaming one loses the values users already have stored.
 */
package settings;

import android.content.Context;
import android.content.pm.PackageManager;

import app.dates.TimeUtils;
import core.AppServices;

/** The app's local settings and "seen" flags, kept in SharedPreferences. */
public final class AppSettings {
    /** When the alarm prompt was last shown; 0 once alarms work again. */
    public static final LongSetting alarmPromptTime = new LongSetting("alarm_prompt_time");

    /**
     * Constants because several methods must use the same key; the seen and closed flags are
     * separate keys.
     */
    private static final String HUD_SWIPE_TUTORIAL_SEEN = "hud_swipe_tutorial_seen";
    private static final String HUD_SWIPE_TUTORIAL_CLOSED = "hud_swipe_tutorial_closed";
    private static final String TIME_SWIPE_TUTORIAL_SEEN = "time_swipe_tutorial_seen";
    private static final String LANDSCAPE_BUTTON_CLICK_TIME = "landscape_button_click_time";

    private AppSettings() {
    }

    public static boolean getBoolean(String key, boolean def) {
        // A value stored under the key with another type makes SharedPreferences throw
        // ClassCastException.
        return Prefs.app().getBoolean(key, def);
    }

    public static void setBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // read right after sees the new value.
        Prefs.app().edit().putBoolean(key, value).apply();
    }

    /** Counts one more session; called once per process when the app starts. */
    public static void onSessionStart() {
        // Reads the count and stores it plus one; the first call stores 1.
        Prefs.app().edit().putInt("session_count", getSessionCount() + 1).apply();
    }

    public static int getSessionCount() {
        // Zero until the first onSessionStart.
        return Prefs.app().getInt("session_count", 0);
    }

    /** The installed version code of the app. */
    public static int getAppVersion() {
        Context context = AppServices.getInstance().getContext();
        try {
            // The app's own package is always installed while it runs, so the catch only turns the
            // checked exception into an unchecked one.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void markRated() {
        // Only sets the flag; this class never clears it.
        setBoolean("rated", true);
    }

    /** The user's like of a landscape, by its id; it outlives the process, so the same user likes once. */
    public static boolean isLandscapeLiked(String landscapeId) {
        // One key per landscape: id "abc" uses "landscape_liked_abc"; a landscape never liked has
        // no key and reads false.
        return getBoolean("landscape_liked_" + landscapeId, false);
    }

    public static void setLandscapeLiked(String landscapeId, boolean value) {
        setBoolean("landscape_liked_" + landscapeId, value);
    }

    /** The time swipe tutorial; the guide chain and the tutorial itself read the same flag. */
    public static boolean isTimeSwipeTutorialSeen() {
        return getBoolean(TIME_SWIPE_TUTORIAL_SEEN, false);
    }

    public static void setTimeSwipeTutorialSeen(boolean value) {
        setBoolean(TIME_SWIPE_TUTORIAL_SEEN, value);
    }

    public static void setHudSwipeTutorialSeen(boolean value) {
        setBoolean(HUD_SWIPE_TUTORIAL_SEEN, value);
    }

    public static void setHudSwipeTutorialClosed(boolean value) {
        setBoolean(HUD_SWIPE_TUTORIAL_CLOSED, value);
    }

    /** The HUD swipe tip counts as shown once the user completed or closed it. */
    public static boolean isSwipeGuideShown() {
        // True if either key is set, so closing the tip without completing it still counts as
        // shown.
        return getBoolean(HUD_SWIPE_TUTORIAL_SEEN, false) || getBoolean(HUD_SWIPE_TUTORIAL_CLOSED, false);
    }

    public static boolean isInspectorTutorialSeen() {
        return getBoolean("inspector_tutorial_seen", false);
    }

    public static void setInspectorTutorialSeen(boolean value) {
        setBoolean("inspector_tutorial_seen", value);
    }

    /**
     * This class has no setter for this key; it only reads it.
     */
    public static boolean isFirstRunGuideSeen() {
        return getBoolean("first_run_guide_seen", false);
    }

    public static boolean isFirstRunDialogSeen() {
        return getBoolean("first_run_dialog_seen", false);
    }

    public static void setFirstRunDialogSeen(boolean value) {
        setBoolean("first_run_dialog_seen", value);
    }

    public static boolean isWidgetPromoSeen() {
        return getBoolean("widget_promo_seen", false);
    }

    public static void setWidgetPromoSeen(boolean value) {
        setBoolean("widget_promo_seen", value);
    }

    public static boolean isCollectionsSeen() {
        return getBoolean("collections_seen", false);
    }

    public static void setCollectionsSeen(boolean value) {
        setBoolean("collections_seen", value);
    }

    public static boolean isPhotoLandscapeSeen() {
        return getBoolean("photo_landscape_seen", false);
    }

    public static void setPhotoLandscapeSeen(boolean value) {
        setBoolean("photo_landscape_seen", value);
    }

    public static boolean isTemperatureSeen() {
        return getBoolean("temperature_seen", false);
    }

    public static void setTemperatureSeen(boolean value) {
        setBoolean("temperature_seen", value);
    }

    public static boolean isTemperatureShown() {
        return getBoolean("temperature_shown", false);
    }

    public static boolean isWeatherNotificationEnabled() {
        return getBoolean("weather_notification_enabled", false);
    }

    /** The external-storage warning may be shown until the user hides it. */
    public static boolean isAlarmPromoAllowed() {
        // Inverts the hidden flag: true until setExternalStorageWarningHidden(true) is called.
        return !getBoolean("external_storage_warning_hidden", false);
    }

    public static void setExternalStorageWarningHidden(boolean value) {
        setBoolean("external_storage_warning_hidden", value);
    }

    public static boolean isInfoFlowEnabled() {
        // Defaults to on, unlike most flags here.
        return getBoolean("info_flow_enabled", true);
    }

    public static long getLandscapeButtonClickTime() {
        // UNDEFINED until markLandscapeButtonClicked has run.
        return Prefs.app().getLong(LANDSCAPE_BUTTON_CLICK_TIME, TimeUtils.UNDEFINED);
    }

    public static boolean isLandscapeButtonClicked() {
        return getBoolean("landscape_button_clicked", false);
    }

    public static void markLandscapeButtonClicked() {
        // Both values go in one edit, so the flag and its time are stored together.
        Prefs.app().edit().putBoolean("landscape_button_clicked", true)
                .putLong(LANDSCAPE_BUTTON_CLICK_TIME, TimeUtils.now()).apply();
    }

    public static boolean isPromotionEnabled() {
        // Both promotion flags default to on when never written.
        return getBoolean("promotion_enabled", true);
    }

    public static boolean isPromotionAllowed() {
        return getBoolean("promotion_allowed", true);
    }

    public static void onHudOpened() {
        // Each open overwrites the time before, so only the latest is kept; onHudClosed keeps its
        // own key.
        Prefs.app().edit().putLong("hud_opened_time", TimeUtils.now()).apply();
    }

    public static void onHudClosed() {
        Prefs.app().edit().putLong("hud_closed_time", TimeUtils.now()).apply();
    }

    /** A stored time in milliseconds. */
    public static final class LongSetting {
        private final String key;

        /**
         * Package-private, so settings of this kind are declared only in this package.
         */
        LongSetting(String key) {
            this.key = key;
        }

        public long get() {
            // UNDEFINED when the key was never written.
            return Prefs.app().getLong(key, TimeUtils.UNDEFINED);
        }

        public void set(long value) {
            // Writes with apply(), so get() sees the value immediately.
            Prefs.app().edit().putLong(key, value).apply();
        }
    }
}
