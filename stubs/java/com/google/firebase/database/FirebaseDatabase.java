// Stand-in for com.google.firebase.database.FirebaseDatabase of the Firebase Realtime Database SDK,
// which no registry here serves. One in-memory tree per process, shared by every reference: writes
// may come from any thread; listeners hear of them on the main looper, as with the real SDK. Nothing
// is stored on disk or sent anywhere.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    /** Keys that read as 32-bit integers come first in numeric order, then the others as text. */
    private static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    /** null, a leaf, or a TreeMap of nodes; a map once stored is never changed, only replaced. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private long lastPushTime;
    private int pushCount;

    /**
     * Returns one in-memory database for the whole process; unlike the SDK, it needs no
     * initialized FirebaseApp, no configured database URL and no server.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** Client-side keys that sort in the order they were made: the time, a count within the
     *  millisecond, then random characters. */
    synchronized String newPushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        // SDK push keys also begin with 8 time characters, but they fill the other 12 at random
        // and increment that random part within one millisecond; here 3 characters hold a
        // per-millisecond count and only the last 9 are random.
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) key[i] = PUSH_CHARS.charAt((int) (now % 64));
        for (int i = 10, count = pushCount; i >= 8; i--, count /= 64) key[i] = PUSH_CHARS.charAt(count % 64);
        for (int i = 11; i < key.length; i++) key[i] = PUSH_CHARS.charAt(random.nextInt(64));
        return new String(key);
    }

    synchronized void write(String path, Object value) {
        root = replace(root, segments(path), 0, toNode(value));
        for (Registration r : registrations) {
            Object now = read(r.path, r.limit);
            if (!Objects.equals(r.last, now)) {
                deliverChanges(r, r.last, now);
                r.last = now;
            }
        }
    }

    synchronized void listen(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
        Registration r = new Registration(query.path, query.limit, valueListener, childListener);
        r.last = read(r.path, r.limit);
        if (!once) registrations.add(r);
        deliverChanges(r, null, r.last);
    }

    synchronized void unlisten(String path, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.path.equals(path) && (r.valueListener == listener || r.childListener == listener)) {
                r.active = false;
                registrations.remove(i);
            }
        }
    }

    void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /**
     * Here no listener ever gets onCancelled, because nothing refuses a read, and child listeners
     * never get onChildMoved; the SDK calls onCancelled when the server denies access to a
     * location.
     */
    private void deliverChanges(Registration r, Object before, Object now) {
        String key = keyOf(r.path);
        if (r.valueListener != null) {
            DataSnapshot snapshot = new DataSnapshot(key, now);
            post(() -> { if (r.active) r.valueListener.onDataChange(snapshot); });
            return;
        }
        TreeMap<String, Object> old = children(before), cur = children(now);
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!cur.containsKey(e.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
                post(() -> { if (r.active) r.childListener.onChildRemoved(snapshot); });
            }
        }
        for (Map.Entry<String, Object> e : cur.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
            String previous = cur.lowerKey(e.getKey());
            if (!old.containsKey(e.getKey())) {
                post(() -> { if (r.active) r.childListener.onChildAdded(snapshot, previous); });
            } else if (!Objects.equals(old.get(e.getKey()), e.getValue())) {
                post(() -> { if (r.active) r.childListener.onChildChanged(snapshot, previous); });
            }
        }
    }

    /** The data a query sees: the node at its path, cut to its last {@code limit} children if it has a limit. */
    private Object read(String path, int limit) {
        Object node = root;
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        if (limit > 0 && node instanceof TreeMap && ((TreeMap<?, ?>) node).size() > limit) {
            @SuppressWarnings("unchecked") TreeMap<String, Object> map = (TreeMap<String, Object>) node;
            String first = map.lastKey();
            for (int i = 1; i < limit; i++) first = map.lowerKey(first);
            node = new TreeMap<>(map.tailMap(first, true));
        }
        return node;
    }

    private static Object replace(Object current, String[] segments, int index, Object node) {
        if (index == segments.length) return node;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (current instanceof Map) map.putAll(children(current));
        Object child = replace(map.get(segments[index]), segments, index + 1, node);
        if (child == null) map.remove(segments[index]);
        else map.put(segments[index], child);
        return map.isEmpty() ? null : map;
    }

    /** Turns what setValue was given into a node: strings, booleans and numbers are leaves; maps and
     *  objects (public fields and getters, under their @PropertyName names) become maps; nulls drop out. */
    private static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            return value instanceof Double || value instanceof Float
                    ? (Object) ((Number) value).doubleValue() : (Object) ((Number) value).longValue();
        }
        Map<?, ?> source = value instanceof Map ? (Map<?, ?>) value : properties(value);
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : source.entrySet()) {
            Object child = toNode(e.getValue());
            if (child != null) map.put(String.valueOf(e.getKey()), child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Map<String, Object> properties(Object pojo) {
        Map<String, Object> properties = new LinkedHashMap<>();
        try {
            for (Field f : pojo.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
                PropertyName name = f.getAnnotation(PropertyName.class);
                properties.put(name != null ? name.value() : f.getName(), f.get(pojo));
            }
            for (Method m : pojo.getClass().getMethods()) {
                String n = m.getName();
                int prefix = n.startsWith("get") ? 3 : n.startsWith("is") && m.getReturnType() == boolean.class ? 2 : 0;
                if (prefix == 0 || n.length() == prefix || m.getParameterTypes().length > 0
                        || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) continue;
                PropertyName name = m.getAnnotation(PropertyName.class);
                String property = Character.toLowerCase(n.charAt(prefix)) + n.substring(prefix + 1);
                properties.put(name != null ? name.value() : property, m.invoke(pojo));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Can't serialize " + pojo.getClass().getName(), e);
        }
        return properties;
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> children(Object node) {
        return node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<>(KEY_ORDER);
    }

    /** The last part of a path, null for the root. */
    static String keyOf(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private static Integer asInt(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    private static final class Registration {
        final String path;
        final int limit;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object last;
        volatile boolean active = true;

        Registration(String path, int limit, ValueEventListener valueListener, ChildEventListener childListener) {
            this.path = path;
            this.limit = limit;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }
    }
}
