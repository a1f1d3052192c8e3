/* Stand-in for Firebase Storage's StorageReference (stubs/): one file of the storage folder. */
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
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    private File file() {
        return new File(storage.folder, path);
    }

    /** Uploads the bytes of a file:// Uri. */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        // Copies the file into a local folder and returns an already finished Task, whereas
        // Firebase uploads to the cloud asynchronously and returns an UploadTask that can be
        // paused or cancelled.
        try {
            file().getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), file().toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Uri> getDownloadUrl() {
        return file().exists() ? Tasks.forResult(Uri.parse(FirebaseStorage.BUCKET + path))
                : Tasks.<Uri>forException(new FileNotFoundException(path));
    }

    public Task<FileDownloadTask.TaskSnapshot> getFile(File destinationFile) {
        try {
            Files.copy(file().toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(new FileDownloadTask.TaskSnapshot());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> delete() {
        return file().delete() ? Tasks.<Void>forResult(null) : Tasks.<Void>forException(new FileNotFoundException(path));
    }
}
