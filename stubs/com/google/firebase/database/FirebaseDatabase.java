// Stand-in for Firebase Realtime Database: one in-memory tree per process, with the members that
// the app calls. Nodes are addressed by '/'-separated paths.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    final TreeMap<String, Object> root = new TreeMap<>();
    final List<Query.Registration> registrations = new ArrayList<>();
    private long lastPushTime;
    private int pushCounter;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(part);
        }
        return sb.toString();
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** The value of a node now, for the family cloud service stand-in, which reads off the main thread. */
    public Object read(DatabaseReference ref) {
        return read(ref.path);
    }

    /** The value at a path: a TreeMap for a node with children, a leaf value, or null. */
    public synchronized Object read(String path) {
        Object node = root;
        for (String seg : segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(seg);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
        String[] segs = segments(path);
        Object converted = convert(value);
        if (segs.length == 0) {
            root.clear();
            if (converted instanceof Map) root.putAll((Map<String, Object>) converted);
            return;
        }
        TreeMap<String, Object> node = root;
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        for (int i = 0; i < segs.length - 1; i++) {
            Object child = node.get(segs[i]);
            if (!(child instanceof TreeMap)) {
                if (converted == null) return;
                child = new TreeMap<String, Object>();
                node.put(segs[i], child);
            }
            parents.add(node);
            node = (TreeMap<String, Object>) child;
        }
        if (converted == null) node.remove(segs[segs.length - 1]);
        else node.put(segs[segs.length - 1], converted);
        // A node left with no children no longer exists.
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(segs[i]);
            node = parents.get(i);
        }
    }

    /** Numbers come back as Long (or Double), lists as children "0", "1", ..., and timestamps as the time. */
    private static Object convert(Object value) {
        if (value == null) return null;
        if (value == ServerValue.TIMESTAMP) return System.currentTimeMillis();
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Map || value instanceof List) {
            TreeMap<String, Object> map = new TreeMap<>();
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    Object c = convert(e.getValue());
                    if (c != null) map.put(String.valueOf(e.getKey()), c);
                }
            } else {
                List<?> list = (List<?>) value;
                for (int i = 0; i < list.size(); i++) {
                    Object c = convert(list.get(i));
                    if (c != null) map.put(String.valueOf(i), c);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof String || value instanceof Boolean || value instanceof Number) return value;
        return convert(fieldsOf(value));
    }

    /** An object's public fields and getters, by name, as a node's children. */
    private static Map<String, Object> fieldsOf(Object value) {
        TreeMap<String, Object> map = new TreeMap<>();
        try {
            for (java.lang.reflect.Field f : value.getClass().getFields()) {
                if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) map.put(f.getName(), f.get(value));
            }
            // Only get-prefixed getters; Firebase's mapper also reads boolean is-getters and
            // honours @Exclude.
            for (java.lang.reflect.Method m : value.getClass().getMethods()) {
                String n = m.getName();
                if (n.startsWith("get") && n.length() > 3 && m.getParameterCount() == 0 && m.getDeclaringClass() != Object.class
                        && !java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
                    map.put(Character.toLowerCase(n.charAt(3)) + n.substring(4), m.invoke(value));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("can't store " + value.getClass(), e);
        }
        return map;
    }

    /** A new key in time order: the time in base 36, then a counter. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) pushCounter++;
        else pushCounter = 0;
        lastPushTime = now;
        // Gives '-', a 13-digit time and a 4-digit counter: the third key at 5000 ms is
        // -00000000050000002. Firebase's push ids are 20 characters.
        return String.format("-%013d%04d", now, pushCounter);
    }

    /** Tells each listener at or above a changed path, or under it, of its node's new value. */
    void changed(List<String> paths) {
        List<Query.Registration> hit = new ArrayList<>();
        synchronized (this) {
            for (Query.Registration r : registrations) {
                for (String p : paths) {
                    if (p.equals(r.path) || r.path.isEmpty() || p.startsWith(r.path + "/") || r.path.startsWith(p + "/") || p.isEmpty()) {
                        hit.add(r);
                        break;
                    }
                }
            }
        }
        for (Query.Registration r : hit) deliver(r);
    }

    void deliver(final Query.Registration r) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!registrations.contains(r)) return;
                    if (r.once) registrations.remove(r);
                }
                r.listener.onDataChange(new DataSnapshot(r.ref, read(r.path)));
            }
        };
        // On the main thread the listener runs at once, inside the call that registered or wrote;
        // Firebase always posts it later.
        if (Looper.myLooper() == Looper.getMainLooper()) run.run();
        else new Handler(Looper.getMainLooper()).post(run);
    }
}
