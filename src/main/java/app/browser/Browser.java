/*
 * Starts a view intent for a URI. When no installed activity handles it, it logs the URI and does
 * not let ActivityNotFoundException escape.
 */
package app.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import core.Log;

/** Opens web and store pages in the app that handles them. */
public final class Browser {
    private Browser() {
    }

    public static void open(Activity activity, Uri url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
        } catch (ActivityNotFoundException e) {
            // The caller gets no signal of the failure; only the log shows it.
            Log.error("Browser: no app opens " + url);
        }
    }
}
