// Stand-in for Firebase App Indexing's Action (not served by Maven Central): a user action on an
// indexed page, made by builders.Actions.
package com.google.firebase.appindexing;

public class Action {
}
