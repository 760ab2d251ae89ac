package rs.lib.mp.thread;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function0;

/**
 * Stand-in for the GL engine's thread controller. Every engine thread (main, GL, model, loader) is
 * the Android main looper here: each call runs its task later on that looper, in order.
 */
public class ThreadController {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable task) {
        handler.post(task);
    }

    public void post(Function0<?> task) {
        handler.post(task::invoke);
    }

    public void execute(Function0<?> task) {
        post(task);
    }

    public void enqueue(Function0<?> task) {
        post(task);
    }

    public void queue(Function0<?> task) {
        post(task);
    }

    public void submit(Function0<?> task) {
        post(task);
    }

    public void invokeLater(Runnable task) {
        post(task);
    }

    public void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on the main thread");
        }
    }
}
