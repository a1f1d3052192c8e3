/*
 * Stand-in for Firebase Storage (stubs/): a small replacement of the server that keeps the files in a folder of
 * this machine, made once per process. References are addressed by "gs://byechat/<path>" URLs.
 */
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FirebaseStorage {
    static final String BUCKET = "gs://byechat/";
    private static FirebaseStorage instance;
    final File folder;

    private FirebaseStorage(File folder) {
        this.folder = folder;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            try {
                instance = new FirebaseStorage(Files.createTempDirectory("firebase-storage").toFile());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReferenceFromUrl(String url) {
        if (!url.startsWith(BUCKET)) {
            throw new IllegalArgumentException("Not a storage URL: " + url);
        }
        return new StorageReference(this, url.substring(BUCKET.length()));
    }
}
