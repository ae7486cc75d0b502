// Stand-in for Firebase Realtime Database's DataSnapshot: a copy of one node of the tree.
package com.google.firebase.database;

import com.google.gson.Gson;

public class DataSnapshot {
    private static final Gson GSON = new Gson();
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** Null for a missing node; a String, a number or a bean filled by field name otherwise. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        // Numbers become text here, whereas Firebase throws DatabaseException instead.
        if (type == String.class) return (T) String.valueOf(value);
        if (type == Long.class) return (T) Long.valueOf(((Number) value).longValue());
        if (type == Integer.class) return (T) Integer.valueOf(((Number) value).intValue());
        if (type == Double.class) return (T) Double.valueOf(((Number) value).doubleValue());
        return GSON.fromJson(GSON.toJsonTree(value), type);
    }
}
