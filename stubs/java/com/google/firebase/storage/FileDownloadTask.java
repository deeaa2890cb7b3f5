// Stand-in for Firebase Storage (com.google.firebase.storage.FileDownloadTask).
package com.google.firebase.storage;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    FileDownloadTask() {
        super(new TaskSnapshot());
    }

    /**
     * Holds no byte counts, unlike Firebase.
     */
    public static class TaskSnapshot {
    }
}
