// Stand-in for Firebase In-App Messaging's model.Action (not served by Maven Central): the
// button or image action of a message; its URL may be null.
package com.google.firebase.inappmessaging.model;

public class Action {
    private final String actionUrl;

    public Action(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }
}
