// Stand-in for Firebase Realtime Database's Query: listeners on a node of the in-memory tree.
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase db;
    final String path;

    Query(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    static final class Registration {
        final DatabaseReference ref;
        final String path;
        final ValueEventListener listener;
        final boolean once;

        Registration(DatabaseReference ref, ValueEventListener listener, boolean once) {
            this.ref = ref;
            this.path = ref.path;
            this.listener = listener;
            this.once = once;
        }
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        register(listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        register(listener, true);
    }

    private void register(ValueEventListener listener, boolean once) {
        Registration r = new Registration(new DatabaseReference(db, path), listener, once);
        synchronized (db) {
            db.registrations.add(r);
        }
        db.deliver(r);
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (db) {
            for (int i = db.registrations.size() - 1; i >= 0; i--) {
                Registration r = db.registrations.get(i);
                if (r.listener == listener && r.path.equals(path)) db.registrations.remove(i);
            }
        }
    }

    /**
     * Does nothing here; Firebase keeps the location synced.
     */
    public void keepSynced(boolean keepSynced) {
    }

    /** Children always come in key order here. */
    public Query orderByKey() {
        return this;
    }
}
