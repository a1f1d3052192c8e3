/* Firebase Storage's UploadTask (stubs/): the stand-in's putFile gives a finished Task of its TaskSnapshot. */
package com.google.firebase.storage;

public class UploadTask {
    /**
     * Carries no progress or metadata, unlike Firebase's.
     */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
