// Stand-in for Cloud Firestore (not served by Maven Central): in-memory, one process.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    /** Stops the listener; no event reaches it afterwards. */
    void remove();
}
