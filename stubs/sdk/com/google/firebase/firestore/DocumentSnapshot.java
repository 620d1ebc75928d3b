// Stand-in for Cloud Firestore (not served by Maven Central): in-memory, one process.
package com.google.firebase.firestore;

import java.util.Map;
import java.util.Objects;

/** One document as it was when read; exists() is false when there was none. */
public class DocumentSnapshot {
    private final String id;
    final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public boolean contains(String field) {
        return data != null && Values.has(data, field);
    }

    public String getString(String field) {
        return get(field, String.class);
    }

    public Boolean getBoolean(String field) {
        return get(field, Boolean.class);
    }

    public Double getDouble(String field) {
        Number value = get(field, Number.class);
        return value == null ? null : value.doubleValue();
    }

    /** The document mapped onto a new T, or null when there is no document. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : ObjectMapper.toObject(data, valueType);
    }

    private <T> T get(String field, Class<T> type) {
        Object value = data == null ? null : Values.get(data, field);
        if (value != null && !type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return type.cast(value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DocumentSnapshot && id.equals(((DocumentSnapshot) other).id)
                && Objects.equals(data, ((DocumentSnapshot) other).data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, data);
    }
}
