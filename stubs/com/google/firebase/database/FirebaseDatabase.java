// Stand-in for Firebase Realtime Database (not served here): the app's server data as one JSON tree
// per process, seeded from firebase-database-seed.json, with listeners fired on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

/**
 * Unlike Firebase, which syncs with a server, this stub keeps the whole tree in memory, seeded
 * from a bundled JSON resource, so writes last only for the process.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** The whole tree. Nodes are never changed in place: a write copies the maps on its path. */
    private Object root;
    private final List<Query.Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(seed());
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    private static Object seed() {
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-database-seed.json")) {
            if (in == null) {
                return null;
            }
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            return normalize(fromJson(new JSONObject(json)));
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable database seed", e);
        }
    }

    private static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new TreeMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /**
     * Turns a written value into the tree's own form: maps keyed in Firebase key order, Long for
     * whole numbers, Double, String and Boolean; null and empty maps delete.
     */
    static Object normalize(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>(DataSnapshot.KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    // Keys are taken as they are, while Firebase rejects keys containing ., #, $,
                    // [ or ].
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : Collections.unmodifiableMap(map);
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        // Lists and plain objects throw here, though Firebase stores lists as indexed children and
        // objects by their properties.
        throw new IllegalArgumentException("Unsupported value type " + value.getClass().getName());
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    synchronized void write(List<String> path, Object value) {
        root = replace(root, path, 0, normalize(value));
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            registration.dataChanged();
        }
    }

    private static Object replace(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>(DataSnapshot.KEY_ORDER);
        if (node instanceof Map) {
            copy.putAll((Map<String, ?>) node);
        }
        Object child = replace(copy.get(path.get(depth)), path, depth + 1, value);
        if (child == null) {
            copy.remove(path.get(depth));
        } else {
            copy.put(path.get(depth), child);
        }
        return copy.isEmpty() ? null : Collections.unmodifiableMap(copy);
    }

    synchronized void register(Query.Registration registration) {
        registrations.add(registration);
        registration.dataChanged();
    }

    /**
     * Removes the listener from every query it was added to, while Firebase removes it only from
     * the query it is called on.
     */
    synchronized void unregister(Object listener) {
        for (Iterator<Query.Registration> it = registrations.iterator(); it.hasNext(); ) {
            Query.Registration registration = it.next();
            if (registration.listener == listener) {
                registration.active = false;
                it.remove();
            }
        }
    }

    /** Delivers an event on the main looper unless its listener was removed meanwhile. */
    void post(Query.Registration registration, Runnable event) {
        mainHandler.post(() -> {
            if (registration.active) {
                event.run();
            }
        });
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : Arrays.asList(path.split("/"))) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }
}
