/* Firebase Storage's FileDownloadTask (stubs/): the stand-in's getFile gives a finished Task of its TaskSnapshot. */
package com.google.firebase.storage;

public class FileDownloadTask {
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
