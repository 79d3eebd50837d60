/* Stand-in for the Firestore client (see FirebaseFirestore). */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The documents of one collection that pass every filter, in order, at most limit of them. */
public class Query {
    public enum Direction {ASCENDING, DESCENDING}

    final FirebaseFirestore db;
    final String path;
    private final List<Object[]> filters = new ArrayList<>();
    private String orderField;
    private boolean descending;
    private long limit = -1;

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, 0, value);
    }

    public Query whereLessThan(String field, Object value) {
        return where(field, -1, value);
    }

    public Query whereGreaterThan(String field, Object value) {
        return where(field, 1, value);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderField = field;
        query.descending = direction == Direction.DESCENDING;
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        // Any value is accepted here: zero gives an empty result and a negative limit cuts
        // nothing, whereas Firestore rejects a limit that is not positive with
        // IllegalArgumentException.
        query.limit = limit;
        return query;
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = run();
        return Tasks.forResult(new QuerySnapshot(documents, changes(new LinkedHashMap<>(), documents)));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        boolean[] active = {true};
        boolean[] first = {true};
        LinkedHashMap<String, QueryDocumentSnapshot> last = new LinkedHashMap<>();
        return db.watch(() -> {
            List<QueryDocumentSnapshot> documents = run();
            List<DocumentChange> changes = changes(last, documents);
            last.clear();
            for (QueryDocumentSnapshot document : documents) {
                last.put(document.getId(), document);
            }
            if (first[0] || !changes.isEmpty()) {
                first[0] = false;
                FirebaseFirestore.post(active, () -> listener.onEvent(new QuerySnapshot(documents, changes), null));
            }
        }, active);
    }

    private Query where(String field, int sign, Object value) {
        Query query = copy();
        query.filters.add(new Object[]{field, sign, FieldValue.normalize(value)});
        return query;
    }

    private Query copy() {
        Query query = new Query(db, path);
        query.filters.addAll(filters);
        query.orderField = orderField;
        query.descending = descending;
        query.limit = limit;
        return query;
    }

    private List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        String prefix = path + "/";
        synchronized (db) {
            for (Map.Entry<String, Map<String, Object>> entry : db.documents.subMap(prefix, prefix + '\uffff').entrySet()) {
                String id = entry.getKey().substring(prefix.length());
                if (!id.contains("/") && matches(entry.getValue())) {
                    result.add(new QueryDocumentSnapshot(id, entry.getValue()));
                }
            }
        }
        if (orderField != null) {
            result.removeIf(document -> document.get(orderField) == null);
            result.sort((a, b) -> {
                Integer order = compare(a.get(orderField), b.get(orderField));
                // Values of different kinds count as equal here, whereas Firestore sorts values of
                // different types by a fixed order of those types.
                return order == null ? 0 : descending ? -order : order;
            });
        }
        return limit >= 0 && result.size() > limit ? new ArrayList<>(result.subList(0, (int) limit)) : result;
    }

    private boolean matches(Map<String, Object> data) {
        for (Object[] filter : filters) {
            Integer order = compare(data.get(filter[0]), filter[2]);
            if (order == null || Integer.signum(order) != (Integer) filter[1]) {
                return false;
            }
        }
        return true;
    }

    /** Values of one kind compare; null when they cannot. */
    private static Integer compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return null;
    }

    private static List<DocumentChange> changes(Map<String, QueryDocumentSnapshot> last, List<QueryDocumentSnapshot> documents) {
        List<DocumentChange> changes = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (QueryDocumentSnapshot document : documents) {
            ids.add(document.getId());
        }
        for (QueryDocumentSnapshot old : last.values()) {
            if (!ids.contains(old.getId())) {
                changes.add(new DocumentChange(DocumentChange.Type.REMOVED, old));
            }
        }
        for (QueryDocumentSnapshot document : documents) {
            QueryDocumentSnapshot old = last.get(document.getId());
            if (old == null) {
                changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
            } else if (!old.getData().equals(document.getData())) {
                changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, document));
            }
        }
        return changes;
    }
}
