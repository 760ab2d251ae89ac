package app.callback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Lets listeners subscribe to and unsubscribe from Unit callbacks.
 */
public interface CallbackRegistry {
    void addCallback(Function0<Unit> callback);

    void removeCallback(Function0<Unit> callback);
}
