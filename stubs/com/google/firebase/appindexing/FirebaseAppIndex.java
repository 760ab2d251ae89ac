package com.google.firebase.appindexing;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Firebase App Indexing (not served): keeps the indexed pages by URL in this process;
 * update() replaces the page of the same URL and succeeds at once.
 */
public class FirebaseAppIndex {
    private static FirebaseAppIndex instance;
    public final Map<String, Indexable> indexed = new LinkedHashMap<>();

    public static synchronized FirebaseAppIndex getInstance(Context context) {
        if (instance == null) instance = new FirebaseAppIndex();
        return instance;
    }

    /**
     * Firebase writes these pages to the device's on-device index in the background; this stub
     * only keeps them in the map.
     */
    public Task<Void> update(Indexable... indexables) {
        for (Indexable indexable : indexables) {
            indexed.put(indexable.url, indexable);
        }
        return Tasks.forResult(null);
    }
}
