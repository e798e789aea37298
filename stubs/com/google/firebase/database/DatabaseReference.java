/*
 * Stand-in for Firebase's Realtime Database client (see FirebaseDatabase): a reference is a path
 * in the process's in-memory tree.
 */
package com.google.firebase.database;

import java.util.UUID;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** A child under a new unique key; nothing is stored until a value is set below it. */
    public DatabaseReference push() {
        return child(UUID.randomUUID().toString());
    }

    /** Stores the value at this path, in place of anything that was at or below it. */
    public void setValue(Object value) {
        removeValue();
        database.values.put(path, value);
    }

    /** Removes this path and everything below it. */
    public void removeValue() {
        database.values.keySet().removeIf(key -> key.equals(path) || path.isEmpty() || key.startsWith(path + "/"));
    }
}
