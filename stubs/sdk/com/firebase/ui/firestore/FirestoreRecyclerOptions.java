// Stand-in for FirebaseUI for Cloud Firestore (not served by Maven Central): in-memory, one process.
package com.firebase.ui.firestore;

import com.google.firebase.firestore.Query;

/** The query a FirestoreRecyclerAdapter lists and the class each document is mapped onto. */
public final class FirestoreRecyclerOptions<T> {
    final Query query;
    final Class<T> modelClass;

    private FirestoreRecyclerOptions(Query query, Class<T> modelClass) {
        this.query = query;
        this.modelClass = modelClass;
    }

    public static final class Builder<T> {
        private Query query;
        private Class<T> modelClass;

        public Builder<T> setQuery(Query query, Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        public FirestoreRecyclerOptions<T> build() {
            return new FirestoreRecyclerOptions<>(query, modelClass);
        }
    }
}
