// Stand-in for Cloud Firestore, a server that is not served here (see README): a small working in-memory
// database of collections of documents, shared by the whole process as the server is by its clients.
// Tasks complete on the main thread, as the real client's do.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /**
     * Any string is taken as a collection name here, while Firestore rejects paths with an even
     * number of segments.
     */
    public CollectionReference collection(String path) {
        if (!collections.containsKey(path)) {
            collections.put(path, new LinkedHashMap<String, Map<String, Object>>());
        }
        return new CollectionReference(collections.get(path));
    }

    static <T> Task<T> complete(final T result, final Exception error) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    source.setResult(result);
                } else {
                    source.setException(error);
                }
            }
        });
        return source.getTask();
    }
}
