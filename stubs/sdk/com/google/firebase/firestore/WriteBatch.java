// Stand-in for Cloud Firestore (not served by Maven Central): in-memory, one process.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Writes that commit() applies together: all of them, or none when one fails. */
public class WriteBatch {
    private final FirebaseFirestore db;
    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore db) {
        this.db = db;
    }

    public WriteBatch set(DocumentReference document, Map<String, Object> data) {
        writes.add(new FirebaseFirestore.Write(document.path, false, data));
        return this;
    }

    public WriteBatch update(DocumentReference document, Map<String, Object> fields) {
        writes.add(new FirebaseFirestore.Write(document.path, true, fields));
        return this;
    }

    public WriteBatch delete(DocumentReference document) {
        writes.add(new FirebaseFirestore.Write(document.path, false, null));
        return this;
    }

    public Task<Void> commit() {
        return db.commit(writes);
    }
}
