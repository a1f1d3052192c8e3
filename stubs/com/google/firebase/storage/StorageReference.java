/* Stand-in for Firebase Storage's StorageReference (stubs/): one file of the storage folder. */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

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

    public Task<Void> delete() {
        File file = new File(storage.folder, path);
        return file.delete() ? Tasks.<Void>forResult(null) : Tasks.<Void>forException(new FileNotFoundException(path));
    }
}
