// Stand-in for Firebase's Timestamp (Cloud Firestore is not served by Maven Central): in-memory, one process.
package com.google.firebase;

import java.util.Date;

/** A point in time as Firestore stores it; the store turns every Date it is given into one. */
public final class Timestamp {
    private final long millis;

    public Timestamp(Date date) {
        millis = date.getTime();
    }

    public Date toDate() {
        return new Date(millis);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Timestamp && ((Timestamp) other).millis == millis;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(millis);
    }

    @Override
    public String toString() {
        return "Timestamp(" + toDate() + ")";
    }
}
