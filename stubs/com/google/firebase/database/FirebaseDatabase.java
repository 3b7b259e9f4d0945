/*
 * Stand-in (stubs/, see README) for Firebase Realtime Database: one JSON tree kept in memory for
 * this process. A write makes a new tree, so a snapshot keeps the values it was taken with; every
 * listener whose value changed gets it again, posted on the main looper as the service calls them.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private Object root;
    private final List<Object[]> listeners = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /** Writes each value at its path, then tells the listeners whose value changed. */
    synchronized void write(Map<List<String>, Object> changes) {
        Object before = root;
        for (Map.Entry<List<String>, Object> change : changes.entrySet()) {
            root = with(root, change.getKey(), 0, normalize(change.getValue()));
        }
        for (Object[] listener : listeners) {
            List<String> path = (List<String>) listener[0];
            if (!Objects.equals(valueAt(before, path), valueAt(root, path))) {
                post(path, (ValueEventListener) listener[1]);
            }
        }
    }

    /** Hands the current value to the listener, and keeps it for later changes when asked to. */
    synchronized void listen(List<String> path, ValueEventListener listener, boolean keep) {
        if (keep) {
            listeners.add(new Object[]{path, listener});
        }
        post(path, listener);
    }

    /** Stops handing later changes at this path to the listener. */
    synchronized void unlisten(List<String> path, ValueEventListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i)[1] == listener && listeners.get(i)[0].equals(path)) {
                listeners.remove(i);
            }
        }
    }

    private void post(List<String> path, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(
                path.isEmpty() ? null : path.get(path.size() - 1), valueAt(root, path));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    private static Object valueAt(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** A copy of node with value at path; an object left empty goes, as in the service. */
    @SuppressWarnings("unchecked")
    private static Object with(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        String key = path.get(depth);
        TreeMap<String, Object> copy = node instanceof Map
                ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        Object child = with(copy.get(key), path, depth + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Maps become objects sorted by key, without null or empty members; other values stay. */
    private static Object normalize(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        TreeMap<String, Object> object = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = normalize(entry.getValue());
            if (child != null) {
                object.put(String.valueOf(entry.getKey()), child);
            }
        }
        return object.isEmpty() ? null : object;
    }
}
