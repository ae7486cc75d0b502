// Stand-in for Firebase Realtime Database's DatabaseReference: a path into the in-memory tree of
// FirebaseDatabase. Writes succeed at once; their Tasks report it on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    public DatabaseReference child(String childPath) {
        List<String> keys = new ArrayList<>(path);
        keys.addAll(split(childPath));
        return new DatabaseReference(database, keys);
    }

    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Task.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            // Each key becomes a separate write, so value listeners can fire once per key and see
            // partial updates. Firebase instead applies updateChildren as one atomic update.
            child(entry.getKey()).setValue(entry.getValue());
        }
        return Task.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(new FirebaseDatabase.Registration(path, listener, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.register(new FirebaseDatabase.Registration(path, listener, true));
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unregister(listener);
    }
}
