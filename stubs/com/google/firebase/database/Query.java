/* Stand-in for Firebase's Query (stubs/): a location, optionally filtered by orderByChild(key).equalTo(value). */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final List<String> path;
    private final String orderBy;
    private final String equalTo;

    Query(List<String> path, String orderBy, String equalTo) {
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String path) {
        return new Query(this.path, path, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        // Drops this listener from every query it was added to, whatever query the call is made
        // on; Firebase removes it only from this query.
        FirebaseDatabase.getInstance().removeChildListener(listener);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Object root = FirebaseDatabase.getInstance().root();
        Map<String, Object> children = children(root);
        Object value = orderBy == null ? valueIn(root) : children.isEmpty() ? null : children;
        final DataSnapshot snapshot = new DataSnapshot(getRef(), value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private Object valueIn(Object node) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** The children this query sees at its location in the tree under the given root. */
    @SuppressWarnings("unchecked")
    Map<String, Object> children(Object root) {
        Object node = valueIn(root);
        Map<String, Object> children = new TreeMap<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
                if (orderBy == null || child.getValue() instanceof Map
                        && equalTo.equals(((Map<?, ?>) child.getValue()).get(orderBy))) {
                    children.put(child.getKey(), child.getValue());
                }
            }
        }
        return children;
    }
}
