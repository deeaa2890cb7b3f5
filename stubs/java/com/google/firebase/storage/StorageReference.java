// Stand-in for Firebase Storage (com.google.firebase.storage.StorageReference): one file under the storage
// folder. Uploads and downloads copy files on a background thread.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    // Only file: Uris, as the app passes Uri.fromFile(...)
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        task.start(() -> copy(new File(uri.getPath()), file));
        return task;
    }

    public FileDownloadTask getFile(File destination) {
        FileDownloadTask task = new FileDownloadTask();
        task.start(() -> copy(file, destination));
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        // Resolves at once to a file: Uri of the stored copy, where Firebase gives an https
        // download URL from its server.
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.forException(new FileNotFoundException(file.getPath()));
    }

    public Task<StorageMetadata> getMetadata() {
        return file.isFile() ? Tasks.forResult(new StorageMetadata(file.length())) : Tasks.forException(new FileNotFoundException(file.getPath()));
    }

    private static Object copy(File from, File to) throws IOException {
        to.getAbsoluteFile().getParentFile().mkdirs();
        return Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
