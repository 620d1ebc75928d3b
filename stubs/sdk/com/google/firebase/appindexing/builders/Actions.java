// Stand-in for Firebase App Indexing's builders.Actions (not served by Maven Central).
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

public class Actions {
    public static Action newView(String name, String url) {
        return new Action();
    }
}
