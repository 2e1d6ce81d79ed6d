// Stand-in for Firebase Realtime Database (com.google.firebase.database), which no registry
// serves: a location in the shared in-memory tree (see FirebaseDatabase).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class DatabaseReference extends Query {
    private static final String BASE_URL = "https://tursimo.firebaseio.local";

    DatabaseReference(String path) {
        super(path, null, null);
    }

    /** child("a/b") is the nested child b of a. */
    public DatabaseReference child(String childPath) {
        // No key check here, unlike Firebase, which throws DatabaseException for paths holding
        // '.', '#', '$', '[' or ']'.
        StringBuilder sb = new StringBuilder(path);
        for (String key : childPath.split("/")) {
            if (key.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(key);
        }
        return new DatabaseReference(sb.toString());
    }

    /** A new child under a unique, time-ordered key; nothing is written. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    /** The last path segment, or null for the root. */
    public String getKey() {
        return keyOf(path);
    }

    /** Replaces this node with the value's tree (null removes it). Listeners run on the main looper. */
    public Task<Void> setValue(Object value) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        try {
            FirebaseDatabase.write(path, value);
            source.setResult(null);
        } catch (RuntimeException e) {
            // A failed write completes the task with the exception, unlike Firebase, which throws
            // DatabaseException at once for a value it cannot convert.
            source.setException(e);
        }
        return source.getTask();
    }

    public void setValue(Object value, final CompletionListener listener) {
        DatabaseError error = null;
        try {
            FirebaseDatabase.write(path, value);
        } catch (RuntimeException e) {
            error = DatabaseError.fromException(e);
        }
        final DatabaseError result = error;
        if (listener != null) FirebaseDatabase.post(() -> listener.onComplete(result, this));
    }

    /** The URL of this location; the key is the part after the last '/'. */
    @Override
    public String toString() {
        return path.isEmpty() ? BASE_URL : BASE_URL + "/" + path;
    }

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }
}
