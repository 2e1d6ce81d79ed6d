// Stand-in for Firebase Cloud Storage (com.google.firebase.storage), which no registry serves:
// the task of StorageReference.getFile.
package com.google.firebase.storage;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    FileDownloadTask() {
    }

    public static class TaskSnapshot {
    }
}
