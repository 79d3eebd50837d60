/*
 * Stand-in for the Firestore client, which no registry serves: documents are kept in memory for
 * the process. Writes apply at once and answer with finished play-services Tasks; snapshot
 * listeners get their first result and then each change, posted to the main thread.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();

    /** Document path ("a/b/c/d") to its fields. */
    final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    /** Each snapshot listener re-reads its target after every write. */
    final List<Runnable> watchers = new ArrayList<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    /**
     * Firestore rejects even-segment paths; this stub takes any.
     */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** Drops every document and listener. */
    public Task<Void> clearPersistence() {
        // Firestore only clears a stopped instance's local cache, not stored data.
        synchronized (this) {
            documents.clear();
            watchers.clear();
        }
        return Tasks.forResult(null);
    }

    synchronized Map<String, Object> read(String path) {
        return documents.get(path);
    }

    synchronized void write(String path, Map<String, Object> data) {
        if (data == null) {
            documents.remove(path);
        } else {
            documents.put(path, data);
        }
        for (Runnable watcher : new ArrayList<>(watchers)) {
            watcher.run();
        }
    }

    synchronized ListenerRegistration watch(Runnable watcher, boolean[] active) {
        watchers.add(watcher);
        watcher.run();
        return () -> {
            synchronized (FirebaseFirestore.this) {
                active[0] = false;
                watchers.remove(watcher);
            }
        };
    }

    static void post(boolean[] active, Runnable delivery) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (active[0]) {
                delivery.run();
            }
        });
    }
}
