/*
 * Stand-in for Firebase's Realtime Database client, which no registry here serves: one in-memory
 * tree for the whole process instead of a server, with only the members that the game calls.
 */
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /** The stored values, each under its full path ("server1/name/x"); read by the tests. */
    public final Map<String, Object> values = new TreeMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** The root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
