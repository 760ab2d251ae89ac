/*
 * Counts down on the main looper through one posted Runnable, which reposts itself until the
 * repeat limit ends the run. start and stop keep elapsedMs as the part of the current period
 * already spent, so a paused timer resumes with only the remainder. fire clears elapsedMs and
 * counts the period.
 */
package app.dates;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

/**
 * A timer on the main looper: once running for durationMs it fires its event, repeatCount times
 * (0 = until stopped). stop() pauses and start() resumes the rest of the period; reset() starts over.
 */
public class CountdownTimer {
    /** The one event, under the names its users know it by. */
    public final EventDispatcher<Event> tickEvent = new EventDispatcher<>();
    /**
     * Both names alias tickEvent, so the last tick and the finished signal are one event; a
     * listener tells them apart by isRunning() being false.
     */
    public final EventDispatcher<Event> onTick = tickEvent;
    public final EventDispatcher<Event> finishedEvent = tickEvent;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks in stop cancels exactly the pending post.
     */
    private final Runnable fire = this::fire;
    private final long durationMs;
    private final int repeatCount;
    private int count;
    private long elapsedMs;
    private long startedAt;
    private boolean running;

    public CountdownTimer(long durationMs) {
        this(durationMs, 1);
    }

    public CountdownTimer(long durationMs, int repeatCount) {
        this.durationMs = durationMs;
        this.repeatCount = repeatCount;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        startedAt = SystemClock.uptimeMillis();
        // Posts only the rest of the period: with durationMs 1000 and 400 spent before stop(), the
        // resume waits 600 ms; max keeps the delay from going negative.
        handler.postDelayed(fire, Math.max(0, durationMs - elapsedMs));
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        // uptimeMillis does not advance in deep sleep, so time asleep does not count toward the
        // period.
        elapsedMs += SystemClock.uptimeMillis() - startedAt;
        handler.removeCallbacks(fire);
    }

    public void reset() {
        stop();
        elapsedMs = 0;
        count = 0;
    }

    public boolean isRunning() {
        return running;
    }

    private void fire() {
        elapsedMs = 0;
        count++;
        // With repeatCount 3, the first two fires repost and the third ends the run and resets
        // count, so a later start() runs three more periods; with 0 this never holds.
        if (repeatCount > 0 && count >= repeatCount) {
            running = false;
            count = 0;
        } else {
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(fire, durationMs);
        }
        // Dispatching after the bookkeeping lets a listener that calls stop() or reset() cancel
        // the post just made.
        tickEvent.dispatch(new Event("tick"));
    }
}
