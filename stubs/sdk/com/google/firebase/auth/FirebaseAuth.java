// Stand-in for Firebase Authentication's FirebaseAuth (not served by Maven Central): anonymous
// sign-in only. The signed-in user is kept in memory until signOut.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    // Like the real service, a second call while signed in keeps the same anonymous user.
    public Task<AuthResult> signInAnonymously() {
        if (currentUser == null) {
            currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), null);
        }
        return Tasks.forResult(new AuthResult() {});
    }

    public void signOut() {
        currentUser = null;
    }
}
