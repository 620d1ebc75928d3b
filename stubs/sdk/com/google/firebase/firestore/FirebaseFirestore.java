// Stand-in for Cloud Firestore (not served by Maven Central): in-memory, one process.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One tree of documents for the whole process, keyed by path ("Conversation/c1/Members/u1").
 * Writes are applied at once and all together; after each, every snapshot listener whose result
 * changed gets the new state on the main thread.
 */
public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Watch> watches = new ArrayList<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /** Runs the function and applies its writes while no other write can come in between. */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> function) {
        // Here the function runs once, on the calling thread, under the store's lock, and the Task
        // comes back already complete; Firestore runs it on a background thread, retries it when a
        // document it read changes, and throws unless every read comes before any write.
        synchronized (this) {
            try {
                Transaction transaction = new Transaction();
                TResult result = function.apply(transaction);
                apply(transaction.writes);
                return Tasks.forResult(result);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
    }

    /**
     * The Task is already complete on return; Firestore completes it only once the server accepts
     * the writes.
     */
    Task<Void> commit(List<Write> writes) {
        try {
            apply(writes);
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }

    /** Applies every write or, when one fails, none. */
    private synchronized void apply(List<Write> writes) throws FirebaseFirestoreException {
        Map<String, Map<String, Object>> changed = new HashMap<>();
        for (Write write : writes) {
            Map<String, Object> current = changed.containsKey(write.path) ? changed.get(write.path) : documents.get(write.path);
            if (write.fields == null) {
                changed.put(write.path, null);
            } else if (!write.update) {
                changed.put(write.path, Values.normalizeMap(write.fields));
            } else if (current == null) {
                throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + write.path);
            } else {
                Map<String, Object> next = Values.copyMap(current);
                for (Map.Entry<String, Object> field : write.fields.entrySet()) {
                    Values.put(next, field.getKey(), Values.normalize(field.getValue()));
                }
                changed.put(write.path, next);
            }
        }
        for (Map.Entry<String, Map<String, Object>> document : changed.entrySet()) {
            if (document.getValue() == null) {
                documents.remove(document.getKey());
            } else {
                documents.put(document.getKey(), document.getValue());
            }
        }
        for (Watch watch : watches) {
            watch.refresh();
        }
    }

    synchronized ListenerRegistration watch(DocumentReference document, Query query, EventListener<?> listener) {
        Watch watch = new Watch(document, query, listener);
        watches.add(watch);
        watch.refresh();
        return watch;
    }

    /** A set (fields are the whole document), an update (fields by dotted path) or a delete (no fields). */
    static final class Write {
        final String path;
        final boolean update;
        final Map<String, Object> fields;

        Write(String path, boolean update, Map<String, Object> fields) {
            this.path = path;
            this.update = update;
            this.fields = fields;
        }

        static List<Write> one(String path, boolean update, Map<String, Object> fields) {
            return Collections.singletonList(new Write(path, update, fields));
        }
    }

    private final class Watch implements ListenerRegistration {
        private final DocumentReference document;
        private final Query query;
        @SuppressWarnings("rawtypes")
        private final EventListener listener;
        private Object last;
        private volatile boolean active = true;

        Watch(DocumentReference document, Query query, EventListener<?> listener) {
            this.document = document;
            this.query = query;
            this.listener = listener;
        }

        /** Posts the current state when it differs from the last one posted. */
        @SuppressWarnings("unchecked")
        void refresh() {
            final Object snapshot = document != null ? document.snapshot() : query.evaluate();
            if (snapshot.equals(last)) {
                return;
            }
            last = snapshot;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (active) {
                    // The error argument is always null here; Firestore can pass a
                    // FirebaseFirestoreException instead.
                    listener.onEvent(snapshot, null);
                }
            });
        }

        @Override
        public void remove() {
            active = false;
            synchronized (FirebaseFirestore.this) {
                watches.remove(this);
            }
        }
    }
}
