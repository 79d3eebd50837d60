/* Stand-in for the Firestore client (see FirebaseFirestore). */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(getId(), db.read(path)));
    }

    public Task<Void> set(Map<String, Object> data) {
        db.write(path, FieldValue.apply(null, data));
        return Tasks.forResult(null);
    }

    /** Changes the given fields of an existing document; fails when there is none. */
    public Task<Void> update(Map<String, Object> data) {
        synchronized (db) {
            Map<String, Object> old = db.read(path);
            if (old == null) {
                return Tasks.forException(new FirebaseFirestoreException("No document to update: " + path,
                        FirebaseFirestoreException.Code.NOT_FOUND));
            }
            db.write(path, FieldValue.apply(old, data));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new HashMap<>();
        data.put(field, value);
        // A trailing field with no value is silently dropped here, whereas Firestore throws
        // IllegalArgumentException when the extra field and value arguments do not come in pairs.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(data);
    }

    public Task<Void> delete() {
        db.write(path, null);
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        boolean[] active = {true};
        boolean[] first = {true};
        Object[] last = {null};
        return db.watch(() -> {
            Map<String, Object> data = db.read(path);
            if (!first[0] && Objects.equals(last[0], data)) {
                return;
            }
            first[0] = false;
            last[0] = data;
            DocumentSnapshot snapshot = new DocumentSnapshot(getId(), data);
            FirebaseFirestore.post(active, () -> listener.onEvent(snapshot, null));
        }, active);
    }
}
