package app.callback;

import callbacks.Callback;
import common.LookupResult;

/**
 * Lets listeners subscribe to and unsubscribe from LookupResult callbacks.
 */
public interface CallbackRegistry {
    void addCallback(Callback<LookupResult> callback);

    void removeCallback(Callback<LookupResult> callback);
}
