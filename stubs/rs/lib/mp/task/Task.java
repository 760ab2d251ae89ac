// Stand-in for the GL engine's task: start, progress, error and finish signals; doRun() runs on the next turn of the main looper.
package rs.lib.mp.task;

import android.os.Handler;
import android.os.Looper;

import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

public class Task {
    public final EventDispatcher<Event> onStartSignal = new EventDispatcher<>();
    public final EventDispatcher<Event> onProgressSignal = new EventDispatcher<>();
    public final EventDispatcher<Event> onErrorSignal = new EventDispatcher<>();
    public final EventDispatcher<Event> onFinishSignal = new EventDispatcher<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable run = this::run;
    private boolean running;
    private float units;
    private boolean finished;
    private boolean cancelled;
    private RsError error;
    private Event errorEvent;

    public void start() {
        if (running) {
            return;
        }
        running = true;
        finished = false;
        cancelled = false;
        units = 0;
        error = null;
        errorEvent = null;
        onStartSignal.dispatch(new Event("start"));
        handler.post(run);
    }

    /** The work; an exception fails the task with it as the error. This task has none. */
    protected void doRun() throws Exception {
    }

    /** Stops a running task; it finishes as cancelled. */
    public void cancel() {
        if (!running) {
            return;
        }
        handler.removeCallbacks(run);
        cancelled = true;
        finish();
    }

    private void run() {
        try {
            doRun();
            units = 1;
            onProgressSignal.dispatch(new Event("progress"));
        } catch (Exception e) {
            error = new RsError(e.getMessage(), null, String.valueOf(e));
            errorEvent = new Event("error");
            onErrorSignal.dispatch(errorEvent);
        }
        finish();
    }

    private void finish() {
        running = false;
        finished = true;
        onFinishSignal.dispatch(new Event("finish"));
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isSuccess() {
        return finished && !cancelled && error == null;
    }

    public RsError getError() {
        return error;
    }

    public Event getErrorEvent() {
        return errorEvent;
    }

    /** Work done out of getTotalUnits(): the task's one unit is done once it has run. */
    public float getUnits() {
        return units;
    }

    public float getTotalUnits() {
        return 1;
    }
}
