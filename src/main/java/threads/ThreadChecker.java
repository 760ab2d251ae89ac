/*
 * Compares the calling thread's Looper with the main one; a thread without a Looper gets null, so
 * it fails the check too.
 */
package threads;

import android.os.Looper;

/** Thread assertions. */
public final class ThreadChecker {
    private ThreadChecker() {
    }

    /** Throws IllegalStateException when called off the Android main thread. */
    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on the main thread: " + Thread.currentThread().getName());
        }
    }
}
