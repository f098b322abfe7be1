// Stand-in for Cloud Firestore's DocumentSnapshot: a copy of a document taken when it was read (see README).
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data == null ? null : new HashMap<>(data);
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    /**
     * Field names are looked up as literal keys here, while Firestore reads dots as nested field
     * paths.
     */
    public Object get(String field) {
        return data == null ? null : data.get(field);
    }
}
