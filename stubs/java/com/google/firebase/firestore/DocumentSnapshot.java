/* Stand-in for the Firestore client (see FirebaseFirestore). */
package com.google.firebase.firestore;

import java.util.Map;

/** The fields of one document as they were when it was read; null data means no document. */
public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data == null ? null : FieldValue.copy(data);
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data == null ? null : FieldValue.copy(data);
    }

    public Object get(String field) {
        // Dotted names aren't nested paths here, unlike Firestore.
        return data == null ? null : FieldValue.normalize(data.get(field));
    }
}
