// Stand-in for the GL engine's tween: a timed animation whose frames run on the Android main looper every 16 ms.
package tween;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class Tween {
    private static final long FRAME_MS = 16;

    public interface Listener {
        void onStart(Tween tween);

        void onEnd(Tween tween);

        void onCancel(Tween tween);

        void onRepeat(Tween tween);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final Runnable frame = this::frame;
    private long duration = 300;
    private long startTime;
    private boolean running;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public boolean isRunning() {
        return running;
    }

    /** Starts from the current values; a running tween starts over. */
    public void start() {
        stop();
        running = true;
        startTime = SystemClock.uptimeMillis();
        begin();
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onStart(this);
        }
        handler.post(frame);
    }

    /** Halts where it is and reports a cancel. */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        handler.removeCallbacks(frame);
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onCancel(this);
        }
    }

    public void cancel() {
        stop();
    }

    public void dispose() {
        stop();
        clearListeners();
    }

    /** Captures the start values. */
    protected void begin() {
    }

    /** Applies progress t in [0, 1]. */
    protected void update(float t) {
    }

    private void frame() {
        float t = duration <= 0 ? 1 : Math.min(1, (SystemClock.uptimeMillis() - startTime) / (float) duration);
        update(t);
        if (t < 1) {
            handler.postDelayed(frame, FRAME_MS);
            return;
        }
        running = false;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onEnd(this);
        }
    }
}
