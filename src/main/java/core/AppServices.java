/*
 * Holds one static instance of process-wide services. init must run first: getContext throws
 * otherwise, and everything that needs a Context goes through it, isConnected included. The
 * main-thread dispatcher is a single ThreadController reached through four accessor names.
 */
package core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import rs.lib.mp.thread.ThreadController;
import settings.AppSettings;

/**
 * Process-wide services: the application Context, the main-thread dispatcher and the app-indexing
 * service. The app's start calls {@link #init(Context)} before anything else uses them.
 */
public final class AppServices {
    public static final AppServices instance = new AppServices();

    private final ThreadController mainThread = new ThreadController();
    private final Indexing indexing = new Indexing();
    private Context context;

    private AppServices() {
    }

    /** Keeps the application Context; the first call of a process also counts a new session. */
    public static void init(Context context) {
        // Only the first init of the process, when no Context is held yet, starts a session. Later
        // calls just replace the stored Context.
        boolean first = instance.context == null;
        // The application Context is stored, not the one passed in, so the static field never
        // holds an activity.
        instance.context = context.getApplicationContext();
        if (first) {
            AppSettings.onSessionStart();
        }
    }

    public static AppServices getInstance() {
        return instance;
    }

    public Context getContext() {
        if (context == null) {
            throw new IllegalStateException("AppServices.init(Context) was not called");
        }
        return context;
    }

    public Context androidContext() {
        return getContext();
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline.
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public Indexing getIndexing() {
        return indexing;
    }

    public ThreadController getMainThread() {
        return mainThread;
    }

    /**
     * These accessors all return the same mainThread controller.
     */
    public ThreadController getMainThreadController() {
        return mainThread;
    }

    public ThreadController dispatcher() {
        return mainThread;
    }

    public ThreadController getDispatcher() {
        return mainThread;
    }

    /** The app-indexing service. No indexing host is served here, so a refresh is only logged. */
    public static final class Indexing {
        private Indexing() {
        }

        public void refresh() {
            Log.d("AppServices", "indexing refresh");
        }
    }
}
