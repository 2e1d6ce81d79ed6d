// Stand-in for Firebase Cloud Storage (com.google.firebase.storage), which no registry serves:
// the task of StorageReference.putFile.
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask() {
    }

    /**
     * Empty in this stub, unlike Firebase, whose snapshot reports the bytes transferred, the total
     * byte count and the stored metadata.
     */
    public static class TaskSnapshot {
    }
}
