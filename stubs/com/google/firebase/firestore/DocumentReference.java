// Stand-in for Cloud Firestore's DocumentReference (see FirebaseFirestore and README).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final Map<String, Map<String, Object>> documents;
    private final String id;

    DocumentReference(Map<String, Map<String, Object>> documents, String id) {
        this.documents = documents;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.complete(new DocumentSnapshot(id, documents.get(id)), null);
    }

    public Task<Void> set(Map<String, Object> data) {
        documents.put(id, new HashMap<>(data));
        return FirebaseFirestore.complete(null, null);
    }

    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> document = documents.get(id);
        if (document == null) {
            return FirebaseFirestore.complete(null, new FirebaseException("NOT_FOUND: No document to update: " + id));
        }
        // Keys are stored literally in this stub, while Cloud Firestore's update reads a dotted
        // key as a path into nested fields.
        document.putAll(data);
        return FirebaseFirestore.complete(null, null);
    }
}
