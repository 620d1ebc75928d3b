// Stand-in for Cloud Firestore (not served by Maven Central): in-memory, one process.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Field values as the store keeps them: null, Boolean, Long, Double, String, Timestamp, List and
 * Map<String, Object>. Field paths may be dotted ("yocketer_names.u1").
 */
final class Values {
    private Values() {
    }

    static Object normalize(Object value) {
        if (value == null || value instanceof Boolean || value instanceof String || value instanceof Timestamp) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Date) {
            return new Timestamp((Date) value);
        }
        // The local clock fills this in when the write is normalized; Firestore uses the server's
        // time, and snapshots taken before the server confirms show null for the field by default.
        if (value instanceof FieldValue) {
            return new Timestamp(new Date());
        }
        if (value instanceof Map) {
            return normalizeMap((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(normalize(item));
            }
            return list;
        }
        // GeoPoint, Blob, DocumentReference and plain objects throw here; Firestore stores the
        // first three as field values and turns plain objects into maps.
        throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
    }

    static Map<String, Object> normalizeMap(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put((String) entry.getKey(), normalize(entry.getValue()));
        }
        return result;
    }

    /** A copy whose maps and lists are its own (the other values never change). */
    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (value instanceof Map) {
            return copyMap((Map<String, Object>) value);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copy(item));
            }
            return list;
        }
        return value;
    }

    static Map<String, Object> copyMap(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey(), copy(entry.getValue()));
        }
        return result;
    }

    static boolean has(Map<String, Object> data, String path) {
        Map<?, ?> map = parent(data, path);
        return map != null && map.containsKey(last(path));
    }

    static Object get(Map<String, Object> data, String path) {
        Map<?, ?> map = parent(data, path);
        return map == null ? null : map.get(last(path));
    }

    /** Sets the field at the path, making the maps on the way (a value that is no map is replaced). */
    @SuppressWarnings("unchecked")
    static void put(Map<String, Object> data, String path, Object value) {
        String[] names = path.split("\\.");
        Map<String, Object> map = data;
        for (int i = 0; i < names.length - 1; i++) {
            Object next = map.get(names[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                map.put(names[i], next);
            }
            map = (Map<String, Object>) next;
        }
        map.put(names[names.length - 1], value);
    }

    private static Map<?, ?> parent(Map<String, Object> data, String path) {
        Object map = data;
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length - 1 && map instanceof Map; i++) {
            map = ((Map<?, ?>) map).get(names[i]);
        }
        return map instanceof Map ? (Map<?, ?>) map : null;
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /** Equality as queries see it: 1 and 1.0 are equal. */
    static boolean equal(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        return a == null ? b == null : a.equals(b);
    }

    /** Firestore's order: null, booleans, numbers, timestamps, strings, lists, maps. */
    static int compare(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Long && b instanceof Long) {
            return ((Long) a).compareTo((Long) b);
        }
        if (a instanceof Number) {
            // Double.compare puts NaN after every other number; Firestore orders NaN before them.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Timestamp) {
            // Timestamps are compared through Date, so only to the millisecond; Firestore also
            // compares nanoseconds.
            return ((Timestamp) a).toDate().compareTo(((Timestamp) b).toDate());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof List) {
            List<?> x = (List<?>) a;
            List<?> y = (List<?>) b;
            for (int i = 0; i < x.size() && i < y.size(); i++) {
                int item = compare(x.get(i), y.get(i));
                if (item != 0) {
                    return item;
                }
            }
            return Integer.compare(x.size(), y.size());
        }
        // Any two maps compare equal here; Firestore orders maps by their keys and values.
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Timestamp) return 3;
        if (value instanceof String) return 4;
        if (value instanceof List) return 5;
        return 6;
    }
}
