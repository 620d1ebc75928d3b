// Stand-in for Cloud Firestore (not served by Maven Central): in-memory, one process.
package com.google.firebase.firestore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore db;
    final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(db, path + "/" + name);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    /** Writes the whole document, creating it or replacing what was there. */
    public Task<Void> set(Map<String, Object> data) {
        return db.commit(FirebaseFirestore.Write.one(path, false, data));
    }

    /** Changes the given fields (dotted paths reach into maps); fails when the document does not exist. */
    public Task<Void> update(Map<String, Object> fields) {
        return db.commit(FirebaseFirestore.Write.one(path, true, fields));
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put(field, value);
        // A trailing key with no value is skipped here, whereas Firestore throws
        // IllegalArgumentException for an odd count; keys must be Strings, as FieldPath keys are
        // not handled.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            fields.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(fields);
    }

    public Task<Void> delete() {
        return db.commit(FirebaseFirestore.Write.one(path, false, null));
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.watch(this, null, listener);
    }

    /** Like the one-argument form, but removed when the activity stops. */
    public ListenerRegistration addSnapshotListener(Activity activity, EventListener<DocumentSnapshot> listener) {
        ListenerRegistration registration = addSnapshotListener(listener);
        activity.getApplication().registerActivityLifecycleCallbacks(new RemoveOnStop(activity, registration));
        return registration;
    }

    DocumentSnapshot snapshot() {
        synchronized (db) {
            return new DocumentSnapshot(getId(), Values.copyMap(db.documents.get(path)));
        }
    }

    private static final class RemoveOnStop implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;
        private final ListenerRegistration registration;

        RemoveOnStop(Activity activity, ListenerRegistration registration) {
            this.activity = activity;
            this.registration = registration;
        }

        @Override
        public void onActivityStopped(Activity stopped) {
            if (stopped == activity) {
                registration.remove();
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }

        @Override public void onActivityCreated(Activity a, Bundle state) { }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
        @Override public void onActivityDestroyed(Activity a) { }
    }
}
