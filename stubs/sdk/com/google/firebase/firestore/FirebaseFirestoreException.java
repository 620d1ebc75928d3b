// Stand-in for Cloud Firestore (not served by Maven Central): in-memory, one process.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    FirebaseFirestoreException(String message) {
        super(message);
    }
}
