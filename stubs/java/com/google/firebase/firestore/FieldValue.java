/* Stand-in for the Firestore client (see FirebaseFirestore). */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A change computed from the stored value: a number increment or an array union/removal. */
public class FieldValue {
    private final long increment;
    private final List<Object> union;
    private final List<Object> removal;

    private FieldValue(long increment, List<Object> union, List<Object> removal) {
        this.increment = increment;
        this.union = union;
        this.removal = removal;
    }

    public static FieldValue increment(long l) {
        return new FieldValue(l, null, null);
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(0, (List<Object>) normalize(Arrays.asList(elements)), null);
    }

    public static FieldValue arrayRemove(Object... elements) {
        return new FieldValue(0, null, (List<Object>) normalize(Arrays.asList(elements)));
    }

    private Object applyTo(Object old) {
        if (union == null && removal == null) {
            // Only a stored Long is added to here; any other old value, a Double included, is
            // replaced by the increment, whereas Firestore adds to any stored number and replaces
            // only a non-number or a missing field.
            return old instanceof Long ? (Long) old + increment : increment;
        }
        List<Object> list = old instanceof List ? new ArrayList<>((List<Object>) old) : new ArrayList<>();
        if (union != null) {
            for (Object element : union) {
                if (!list.contains(element)) {
                    list.add(element);
                }
            }
        } else {
            list.removeAll(removal);
        }
        return list;
    }

    /** old's fields with changes applied; old is left as it is. */
    static Map<String, Object> apply(Map<String, Object> old, Map<String, ?> changes) {
        Map<String, Object> result = old == null ? new HashMap<>() : copy(old);
        for (Map.Entry<String, ?> entry : changes.entrySet()) {
            Object value = entry.getValue();
            result.put(entry.getKey(), value instanceof FieldValue
                    ? ((FieldValue) value).applyTo(result.get(entry.getKey())) : normalize(value));
        }
        return result;
    }

    static Map<String, Object> copy(Map<String, ?> data) {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : data.entrySet()) {
            result.put(entry.getKey(), normalize(entry.getValue()));
        }
        return result;
    }

    /** A copy as Firestore stores it: whole numbers as Long, lists as ArrayList. */
    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(normalize(element));
            }
            return list;
        }
        if (value instanceof Map) {
            return copy((Map<String, ?>) value);
        }
        return value;
    }
}
