/* Stand-in for the Firestore client (see FirebaseFirestore). */
package com.google.firebase.firestore;

import java.util.Map;

/** A document found by a query; it always exists. */
public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        super(id, data);
    }
}
