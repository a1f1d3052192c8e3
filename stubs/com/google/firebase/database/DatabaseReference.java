/* Stand-in for Firebase's DatabaseReference (stubs/): writes go to the in-memory tree of FirebaseDatabase. */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, null, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(childPath);
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.getInstance().pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** null deletes, as removeValue() does. */
    public Task<Void> setValue(Object value) {
        // Writes in memory at once and returns a finished task, while Firebase completes it when
        // the server confirms.
        FirebaseDatabase.getInstance().write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
