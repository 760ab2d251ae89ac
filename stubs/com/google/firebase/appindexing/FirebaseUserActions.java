package com.google.firebase.appindexing;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase App Indexing (not served): keeps the actions started and not yet ended in
 * this process; start() and end() succeed at once.
 */
public class FirebaseUserActions {
    private static FirebaseUserActions instance;
    public final List<Action> openActions = new ArrayList<>();

    public static synchronized FirebaseUserActions getInstance(Context context) {
        if (instance == null) instance = new FirebaseUserActions();
        return instance;
    }

    /**
     * Firebase reports user actions to its service; this stub only tracks them in openActions.
     */
    public Task<Void> start(Action action) {
        openActions.add(action);
        return Tasks.forResult(null);
    }

    public Task<Void> end(Action action) {
        openActions.remove(action);
        return Tasks.forResult(null);
    }
}
