// Stand-in for Firebase Realtime Database's DataSnapshot: a copy-free view of a node's value.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    /**
     * Holds the live tree node; later writes show through, unlike Firebase's fixed snapshot.
     */
    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String seg : FirebaseDatabase.segments(FirebaseDatabase.normalize(path))) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(seg) : null;
        }
        return new DataSnapshot(ref.child(path), node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object key : ((Map<?, ?>) value).keySet()) children.add(child((String) key));
        }
        return children;
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return value instanceof Map && !((Map<?, ?>) value).isEmpty();
    }

    /** A leaf's value (String, Long, Double or Boolean), or a node's children as nested maps. */
    public Object getValue() {
        return value;
    }
}
