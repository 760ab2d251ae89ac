package util;

/** The task that an ErrorReporter runs when its retry comes due. */
public interface DeferredTask extends Runnable {
}
