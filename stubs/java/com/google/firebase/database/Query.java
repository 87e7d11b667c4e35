// Stand-in for com.google.firebase.database.Query of the Firebase Realtime Database SDK: a location
// of the in-memory tree (see FirebaseDatabase), optionally cut to its last n children.
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase database;
    final String path;
    /** 0: no limit. */
    final int limit;

    Query(FirebaseDatabase database, String path, int limit) {
        this.database = database;
        this.path = path;
        this.limit = limit;
    }

    /** A sliding window: children pushed out by newer ones are reported removed. */
    public Query limitToLast(int limit) {
        return new Query(database, path, limit);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, null, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, null, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, null, listener, false);
        return listener;
    }

    /** Detaches the listener from this location, also where it was added through limitToLast. */
    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(path, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }
}
