// Stand-in for Firebase Cloud Storage (com.google.firebase.storage), which no registry serves:
// a path to an object in the local storage folder (see FirebaseStorage). Transfers run at once;
// the returned task's listeners are called on the main looper.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class StorageReference {
    /** Slash-separated path without leading slash; "" is the root. */
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        StringBuilder sb = new StringBuilder(path);
        for (String key : childPath.split("/")) {
            if (key.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(key);
        }
        return new StorageReference(sb.toString());
    }

    /** Copies the stored object into destination; fails when there is no such object. */
    public FileDownloadTask getFile(File destination) {
        FileDownloadTask task = new FileDownloadTask();
        File object = new File(FirebaseStorage.directory(), path);
        try {
            if (!object.isFile()) {
                // Fails with FileNotFoundException here, unlike Firebase Storage, whose tasks fail
                // with a StorageException for an object that is not found.
                throw new FileNotFoundException("Object does not exist at location: " + path);
            }
            FirebaseStorage.copy(object, destination);
            task.source.setResult(new FileDownloadTask.TaskSnapshot());
        } catch (IOException e) {
            task.source.setException(e);
        }
        return task;
    }

    /** Stores a copy of the file:// uri's file as this object. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        try {
            if (!"file".equals(uri.getScheme())) throw new IOException("Not a file:// uri: " + uri);
            File object = new File(FirebaseStorage.directory(), path);
            FirebaseStorage.copy(new File(uri.getPath()), object);
            task.source.setResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            task.source.setException(e);
        }
        return task;
    }

    @Override
    public String toString() {
        return "gs://tursimo/" + path;
    }
}
