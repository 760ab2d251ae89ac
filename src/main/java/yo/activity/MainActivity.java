package yo.activity;

import android.os.Bundle;
import android.os.PowerManager;

import androidx.appcompat.app.AppCompatActivity;

import app.navigation.GuideHost;

import core.AppServices;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

/**
 * The app's main activity: it shows the main screen (GuideHost), tells the guides when it leaves and
 * comes back to the screen, and keeps the screen on while it was launched for an alarm.
 */
public class MainActivity extends AppCompatActivity {
    /** Fires when the activity leaves the screen; running guides suspend. */
    public final EventDispatcher<Event> onScreenEvent = new EventDispatcher<>();
    /** Fires when the main layout is back on screen; running guides resume. */
    public final EventDispatcher<Event> onLayoutEvent = new EventDispatcher<>();
    private boolean inTransition = true;
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The app's services come first: a restored GuideHost builds its stage in super.onCreate.
        AppServices.init(this);
        super.onCreate(savedInstanceState);
        // An alarm launch carries the alarm instance id.
        if (getIntent().hasExtra("_id")) {
            PowerManager power = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "yo:alarm");
            wakeLock.acquire();
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GuideHost()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inTransition = false;
        onLayoutEvent.dispatch(new Event("layout"));
    }

    @Override
    protected void onPause() {
        inTransition = true;
        onScreenEvent.dispatch(new Event("screen"));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        releaseWakeLock();
        super.onDestroy();
    }

    /** True while the activity is not (yet, or no longer) in front. */
    public boolean isInTransition() {
        return inTransition;
    }

    public boolean isWakeLockHeld() {
        return wakeLock != null && wakeLock.isHeld();
    }

    public void releaseWakeLock() {
        if (isWakeLockHeld()) {
            wakeLock.release();
        }
    }
}
