/*
 * Stand-in (stubs/, see README) for Firebase Realtime Database: a listener of the value at a path.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
