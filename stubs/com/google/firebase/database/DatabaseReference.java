// Stand-in for Firebase Realtime Database's DatabaseReference: reads and writes a node of the
// in-memory tree. Writes return completed tasks.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    /**
     * No check for '.', '#', '$', '[' or ']', which Firebase rejects with DatabaseException.
     */
    public DatabaseReference child(String pathString) {
        String sub = FirebaseDatabase.normalize(pathString);
        return new DatabaseReference(db, path.isEmpty() ? sub : sub.isEmpty() ? path : path + "/" + sub);
    }

    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        db.write(path, value);
        db.changed(Collections.singletonList(path));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        List<String> paths = new ArrayList<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            String p = child(e.getKey()).path;
            db.write(p, e.getValue());
            paths.add(p);
        }
        db.changed(paths);
        return Tasks.forResult(null);
    }
}
