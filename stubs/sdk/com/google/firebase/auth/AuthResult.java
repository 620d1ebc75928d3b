// Stand-in for Firebase Authentication's AuthResult (not served by Maven Central): the result
// type of a sign-in task; the app reads nothing from it.
package com.google.firebase.auth;

public interface AuthResult {
}
