/*
 * Stand-in (stubs/, see README) for Firebase Realtime Database: a path in the in-memory tree.
 */
package com.google.firebase.database;

import com.google.firebase.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    /** GeoFire's code names this type, so that its class loads; the app's paths don't use it. */
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference reference);
    }

    private static int pushCount;

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(name);
        return new DatabaseReference(database, childPath);
    }

    /** A child under a new key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            return child(String.format("-%013d%06d", System.currentTimeMillis(), ++pushCount));
        }
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value) {
        database.write(Collections.singletonMap(path, value));
    }

    /** GeoFire stores its locations with a priority, which this stand-in does not keep. */
    public Task<Void> setValue(Object value, Object priority) {
        setValue(value);
        return new Task<>();
    }

    public void updateChildren(Map<String, Object> children) {
        Map<List<String>, Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            changes.put(child(entry.getKey()).path, entry.getValue());
        }
        database.write(changes);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }
}
