/*
 * Opens the app's two private SharedPreferences files by name through the app-wide context, for
 * the settings classes that read and write through app() or remote().
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import core.AppServices;

/** The app's SharedPreferences files: "settings" for local settings, "remote" for remote values. */
public final class Prefs {
    private Prefs() {
    }

    public static SharedPreferences app() {
        return open("settings");
    }

    public static SharedPreferences remote() {
        return open("remote");
    }

    private static SharedPreferences open(String name) {
        // Each call looks the file up again by name, since nothing is cached here; MODE_PRIVATE
        // keeps the file readable by this app alone.
        return AppServices.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
