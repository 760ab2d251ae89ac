/*
 * Stores remote flags and numbers in the "remote" preferences file. Every read and write goes
 * straight to that file, and each write uses apply(), so the next read in the same process already
 * sees the new value.
 */
package settings;

import android.content.SharedPreferences;

/**
 * Values the app's remote configuration sets, kept in SharedPreferences, and the flags the app
 * reports back. No remote source is connected here: unset numbers read -1 (disabled) unless a
 * default was given, and unset flags read false.
 */
public final class RemoteSettings {
    private RemoteSettings() {
    }

    public static void sendRated() {
        // Records the rating only as a local "rated" flag; no getter in this class reads it.
        Prefs.remote().edit().putBoolean("rated", true).apply();
    }

    /** Whether sales are switched on remotely. */
    public static boolean isEnabledRemotely() {
        return Prefs.remote().getBoolean("sale_enabled", false);
    }

    public static boolean isSyncEnabled() {
        return Prefs.remote().getBoolean("sync_enabled", false);
    }

    public static long getLong(String key) {
        SharedPreferences prefs = Prefs.remote();
        // Falls back in two steps: the value stored under key, else the value that setDefaultLong
        // stored under "default."+key, else -1. For example, with only default.limit=30 stored,
        // getLong("limit") gives 30.
        return prefs.getLong(key, prefs.getLong("default." + key, -1));
    }

    public static void setLong(String key, long value) {
        Prefs.remote().edit().putLong(key, value).apply();
    }

    /** The value getLong gives while none is set. */
    public static void setDefaultLong(String key, long value) {
        Prefs.remote().edit().putLong("default." + key, value).apply();
    }

    public static long getSaleStart() {
        // Unlike getLong, an unset sale start reads 0, not -1.
        return Prefs.remote().getLong("sale_start", 0);
    }

    public static void setSaleStart(long time) {
        Prefs.remote().edit().putLong("sale_start", time).apply();
    }

    /**
     * Whether something was shown or used: a promotion for a location id, a guide, or a journal
     * entry (see service.Journal). One flag per id.
     */
    public static boolean isShown(String id) {
        // Shares the "shown." prefix with setPromotionShown, so a flag set there reads true here
        // for any kind of id.
        return Prefs.remote().getBoolean("shown." + id, false);
    }

    public static boolean isPromotionShown(String id) {
        return isShown(id);
    }

    public static void setPromotionShown(String id) {
        // Only ever sets the flag to true; nothing in this class clears it.
        Prefs.remote().edit().putBoolean("shown." + id, true).apply();
    }
}
