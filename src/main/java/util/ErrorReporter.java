/*
 * Retries one task on the main looper with a growing delay. Both schedule() and reportError()
 * replace any run already queued, and delayMs is never lowered in this class, so after enough
 * errors even a plain schedule() waits 5 min.
 */
package util;

import android.os.Handler;
import android.os.Looper;

import core.Log;

/**
 * Runs a task again some time after a failure. schedule() starts the wait over; reportError()
 * schedules too and doubles the next wait, from 5 s up to 5 min. The task runs on the main looper.
 */
public class ErrorReporter {
    private static final long FIRST_DELAY_MS = 5000;
    private static final long MAX_DELAY_MS = 5 * 60 * 1000;

    /** Names the owner in the log. */
    public String label;
    private final DeferredTask task;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance is kept, so removeCallbacks can find exactly what postDelayed queued.
     */
    private final Runnable run = this::run;
    private long delayMs = FIRST_DELAY_MS;
    private boolean pending;

    public ErrorReporter(DeferredTask task) {
        this.task = task;
    }

    public boolean isPending() {
        return pending;
    }

    public void cancel() {
        pending = false;
        handler.removeCallbacks(run);
    }

    public void reportError() {
        Log.w(label + ": error, retry in " + delayMs + " ms");
        schedule();
        // Doubles after scheduling, so each wait uses the old value: 5 s, then 10, 20, 40, 80 and
        // 160 s, and then a cap of 300 s.
        delayMs = Math.min(delayMs * 2, MAX_DELAY_MS);
    }

    public void schedule() {
        cancel();
        pending = true;
        handler.postDelayed(run, delayMs);
    }

    public void dispose() {
        cancel();
    }

    private void run() {
        // Cleared before the task runs, so the task itself may call reportError or schedule again.
        pending = false;
        task.run();
    }
}
