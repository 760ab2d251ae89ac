package util;

import platform.Task2;

/** The task that an ErrorReporter runs when its retry comes due. */
public interface DeferredTask extends Task2 {
}
