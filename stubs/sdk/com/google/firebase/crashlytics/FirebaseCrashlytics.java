// Stand-in for Firebase Crashlytics (Maven Central serves only versions that do not fit this
// build): a plain stand-in; nothing is collected or sent.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }

    public void setUserId(String identifier) {
    }
}
