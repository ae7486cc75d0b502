// Stand-in for Firebase Realtime Database: a small working replacement. One in-memory JSON tree
// (maps, strings, numbers, booleans) shared by everything in the process, as the real database is
// shared by every phone. Value listeners get the node now and again whenever it changes, on the
// main looper, as Firebase delivers them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private Map<String, Object> root = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.split(path));
    }

    /** For the host: empties the tree and drops every listener. */
    public synchronized void reset() {
        root = new LinkedHashMap<>();
        registrations.clear();
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        Object normal = normalize(value);
        if (path.isEmpty()) {
            root = normal instanceof Map ? (Map<String, Object>) normal : new LinkedHashMap<>();
        } else {
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> node = root;
            for (String key : path.subList(0, path.size() - 1)) {
                parents.add(node);
                Object next = node.get(key);
                if (!(next instanceof Map)) {
                    next = new LinkedHashMap<String, Object>();
                    node.put(key, next);
                }
                node = (Map<String, Object>) next;
            }
            parents.add(node);
            String last = path.get(path.size() - 1);
            if (normal == null) node.remove(last);
            else node.put(last, normal);
            for (int i = parents.size() - 1; i > 0; i--) {
                if (parents.get(i).isEmpty()) parents.get(i - 1).remove(path.get(i - 1));
            }
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            deliver(registration, false);
        }
    }

    synchronized void register(Registration registration) {
        registrations.add(registration);
        deliver(registration, true);
    }

    synchronized void unregister(ValueEventListener listener) {
        registrations.removeIf(registration -> registration.listener == listener);
    }

    private void deliver(Registration registration, boolean first) {
        Object value = read(registration.path);
        if (!first && Objects.equals(value, registration.last)) return;
        registration.last = value;
        if (registration.once) registrations.remove(registration);
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (!registration.once && !registrations.contains(registration)) return;
            }
            registration.listener.onDataChange(new DataSnapshot(value));
        });
    }

    private static Object normalize(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) map.put(String.valueOf(entry.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) return ((Number) value).doubleValue();
        // Lists, beans and other objects are stored as the very object passed in. Firebase would
        // turn them into child nodes. Here, later changes to such an object show up in the tree,
        // and reads of paths below it return null.
        return value;
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            map.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        }
        return map;
    }

    static class Registration {
        final List<String> path;
        final ValueEventListener listener;
        final boolean once;
        Object last;

        Registration(List<String> path, ValueEventListener listener, boolean once) {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }
    }
}
