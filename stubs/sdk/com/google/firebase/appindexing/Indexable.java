// Stand-in for Firebase App Indexing's Indexable (not served by Maven Central): an indexed page
// (name, URL, description, image).
package com.google.firebase.appindexing;

public class Indexable {
    private Indexable() {
    }

    public static class Builder {
        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(String url) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setImage(String url) {
            return this;
        }

        public Indexable build() {
            return new Indexable();
        }
    }
}
