/*
 * Runs a frame loop on the main looper only while onTick has listeners. The dispatcher subclass
 * counts distinct listeners and calls update after every change. update posts the first frame when
 * the count leaves zero and cancels the pending frame when it returns to zero. Each frame records
 * deltaMs, reposts itself and then dispatches.
 */
package app.dates;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.event.EventListener;

/**
 * A frame ticker on the main looper: while onTick has listeners it fires about 60 times a second,
 * with deltaMs the milliseconds since the previous frame.
 */
public class Ticker {
    private static final long FRAME_MS = 16;

    public long deltaMs;
    public final EventDispatcher<Event> onTick = new EventDispatcher<Event>() {
        @Override
        public void add(EventListener<? super Event> listener) {
            // has() keeps a duplicate add from counting twice, so one remove later brings the
            // count back to zero.
            if (!has(listener)) {
                listeners++;
            }
            super.add(listener);
            update();
        }

        @Override
        public void remove(EventListener<? super Event> listener) {
            if (has(listener)) {
                listeners--;
            }
            super.remove(listener);
            update();
        }

        @Override
        public void removeAll() {
            listeners = 0;
            super.removeAll();
            update();
        }
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::frame;
    private int listeners;
    private boolean running;
    private long lastFrame;

    public EventDispatcher<Event> getOnTick() {
        return onTick;
    }

    private void update() {
        if (listeners > 0 && !running) {
            running = true;
            // Resetting lastFrame here makes the first deltaMs about one frame, not the time since
            // the loop last stopped.
            lastFrame = SystemClock.uptimeMillis();
            handler.postDelayed(frame, FRAME_MS);
        } else if (listeners == 0 && running) {
            running = false;
            handler.removeCallbacks(frame);
        }
    }

    private void frame() {
        long now = SystemClock.uptimeMillis();
        // The post delay is only a minimum, so a busy main thread stretches frames: a 40 ms stall
        // gives deltaMs of 40 or more.
        deltaMs = now - lastFrame;
        lastFrame = now;
        // Reposting before dispatch lets a listener that removes itself, dropping the count to
        // zero, cancel this new post through update.
        handler.postDelayed(frame, FRAME_MS);
        onTick.dispatch(new Event("tick"));
    }
}
