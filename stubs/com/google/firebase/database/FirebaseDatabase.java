/*
 * Stand-in for the Firebase Realtime Database (stubs/): a small working replacement of the server, one in-memory
 * tree for the whole process. Objects are stored as maps of their bean properties (jackson-databind), and
 * listeners are called later on the main looper, never inside the call that causes them, as Firebase does.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** Never changed in place: each write builds new maps along its path, so an old root is a snapshot. */
    private Map<String, Object> root = new TreeMap<>();
    /**
     * Child listeners here only ever get added, changed and removed events. onChildMoved and
     * onCancelled are never called, while Firebase calls onCancelled when a read is denied.
     */
    private final List<Object[]> childListeners = new ArrayList<>();
    private long lastPushTime;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(split(path));
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>(Arrays.asList(path.split("/")));
        keys.removeAll(Collections.singleton(""));
        return keys;
    }

    synchronized String pushKey() {
        // Keys are a dash and 16 hex digits of a rising microsecond count, unlike Firebase's
        // 20-character push ids with random parts.
        lastPushTime = Math.max(System.currentTimeMillis() * 1000, lastPushTime + 1);
        return String.format("-%016x", lastPushTime);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        Map<String, Object> before = root;
        // Values are stored as given, so a ServerValue.TIMESTAMP placeholder stays a map here
        // instead of becoming the server's time.
        Object after = with(root, path, 0, normalize(mapper.convertValue(value, Object.class)));
        root = after instanceof Map ? (Map<String, Object>) after : new TreeMap<String, Object>();
        for (Object[] registration : new ArrayList<>(childListeners)) {
            notifyChildren(registration, ((Query) registration[0]).children(before));
        }
    }

    private static Object with(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> copy = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        Object child = with(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            copy.remove(path.get(i));
        } else {
            copy.put(path.get(i), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    private static Object normalize(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }

    synchronized Map<String, Object> root() {
        return root;
    }

    synchronized void addChildListener(Query query, ChildEventListener listener) {
        Object[] registration = {query, listener};
        childListeners.add(registration);
        notifyChildren(registration, new TreeMap<String, Object>());
    }

    synchronized void removeChildListener(ChildEventListener listener) {
        for (Object[] registration : new ArrayList<>(childListeners)) {
            if (registration[1] == listener) {
                childListeners.remove(registration);
            }
        }
    }

    private void notifyChildren(final Object[] registration, Map<String, Object> before) {
        Query query = (Query) registration[0];
        final ChildEventListener listener = (ChildEventListener) registration[1];
        Map<String, Object> after = query.children(root);
        String previous = null;
        for (Map.Entry<String, Object> entry : after.entrySet()) {
            final DataSnapshot snapshot = new DataSnapshot(query.getRef().child(entry.getKey()), entry.getValue());
            final String previousKey = previous;
            final Object old = before.get(entry.getKey());
            if (!entry.getValue().equals(old)) {
                post(registration, new Runnable() {
                    @Override
                    public void run() {
                        if (old == null) {
                            listener.onChildAdded(snapshot, previousKey);
                        } else {
                            listener.onChildChanged(snapshot, previousKey);
                        }
                    }
                });
            }
            previous = entry.getKey();
        }
        for (Map.Entry<String, Object> entry : before.entrySet()) {
            if (!after.containsKey(entry.getKey())) {
                final DataSnapshot snapshot = new DataSnapshot(query.getRef().child(entry.getKey()), entry.getValue());
                post(registration, new Runnable() {
                    @Override
                    public void run() {
                        listener.onChildRemoved(snapshot);
                    }
                });
            }
        }
    }

    /** Runs on the main looper, unless the listener was removed in the meantime. */
    private void post(final Object[] registration, final Runnable event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean registered;
                synchronized (FirebaseDatabase.this) {
                    registered = childListeners.contains(registration);
                }
                if (registered) {
                    event.run();
                }
            }
        });
    }
}
