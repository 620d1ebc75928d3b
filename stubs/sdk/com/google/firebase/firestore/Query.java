// Stand-in for Cloud Firestore (not served by Maven Central): in-memory, one process.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The documents of one collection that pass every filter, in the requested order (then by id),
 * at most limit of them. A document lacking an ordered field is left out, as in Firestore.
 */
public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private final List<Object[]> filters;   // {field, "==" or "array-contains", value}
    private final List<Object[]> orders;    // {field, Direction}
    private final long limit;

    Query(FirebaseFirestore db, String path) {
        this(db, path, new ArrayList<>(), new ArrayList<>(), -1);
    }

    private Query(FirebaseFirestore db, String path, List<Object[]> filters, List<Object[]> orders, long limit) {
        this.db = db;
        this.path = path;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, "==", value);
    }

    /**
     * Several array-contains filters may be chained here; Firestore throws when a query has more
     * than one.
     */
    public Query whereArrayContains(String field, Object value) {
        return where(field, "array-contains", value);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        List<Object[]> more = new ArrayList<>(orders);
        more.add(new Object[]{field, direction});
        return new Query(db, path, filters, more, limit);
    }

    /**
     * Any value is kept here, a negative one meaning no limit and 0 giving an empty result;
     * Firestore throws IllegalArgumentException unless the limit is positive.
     */
    public Query limit(long limit) {
        return new Query(db, path, filters, orders, limit);
    }

    /**
     * The Task is already complete on return; Firestore completes it later, off the calling
     * thread.
     */
    public Task<QuerySnapshot> get() {
        return Tasks.forResult(evaluate());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.watch(null, this, listener);
    }

    private Query where(String field, String operator, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[]{field, operator, Values.normalize(value)});
        return new Query(db, path, more, orders, limit);
    }

    QuerySnapshot evaluate() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        synchronized (db) {
            for (Map.Entry<String, Map<String, Object>> document : db.documents.subMap(path + "/", path + "0").entrySet()) {
                String id = document.getKey().substring(path.length() + 1);
                if (id.indexOf('/') < 0 && matches(document.getValue())) {
                    result.add(new QueryDocumentSnapshot(id, Values.copyMap(document.getValue())));
                }
            }
        }
        result.sort((a, b) -> {
            boolean descending = false;
            for (Object[] order : orders) {
                descending = order[1] == Direction.DESCENDING;
                int c = Values.compare(Values.get(a.data, (String) order[0]), Values.get(b.data, (String) order[0]));
                if (c != 0) {
                    return descending ? -c : c;
                }
            }
            return descending ? b.getId().compareTo(a.getId()) : a.getId().compareTo(b.getId());
        });
        if (limit >= 0 && result.size() > limit) {
            result.subList((int) limit, result.size()).clear();
        }
        return new QuerySnapshot(result);
    }

    private boolean matches(Map<String, Object> data) {
        for (Object[] filter : filters) {
            String field = (String) filter[0];
            if (!Values.has(data, field)) {
                return false;
            }
            Object value = Values.get(data, field);
            if (filter[1].equals("==")) {
                if (!Values.equal(value, filter[2])) {
                    return false;
                }
            } else if (!(value instanceof List) || !containsEqual((List<?>) value, filter[2])) {
                return false;
            }
        }
        for (Object[] order : orders) {
            if (!Values.has(data, (String) order[0])) {
                return false;
            }
        }
        return true;
    }

    private static boolean containsEqual(List<?> list, Object value) {
        for (Object item : list) {
            if (Values.equal(item, value)) {
                return true;
            }
        }
        return false;
    }
}
