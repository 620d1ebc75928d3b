// Stand-in for Google Play services App Indexing's Action (play-services-appindexing is not
// served by Maven Central): a schema.org action on a Thing.
package com.google.android.gms.appindexing;

public final class Action {
    private Action() {
    }

    public static final class Builder {
        public Builder(String actionType) {
        }

        public Builder setObject(Thing thing) {
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            return this;
        }

        public Action build() {
            return new Action();
        }
    }
}
