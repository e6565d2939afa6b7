// Stand-in for Firebase Realtime Database (not served here): a read of one node, its children in
// key order, optionally only the last few.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Listeners here never get onCancelled, which Firebase calls when the server refuses a read.
 */
public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    /** How many of the last children the query keeps; 0 keeps the whole node. */
    private final int limit;

    Query(FirebaseDatabase database, List<String> path, int limit) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
        this.limit = limit;
    }

    /** Children are always kept in key order here, so this only returns the same query. */
    public Query orderByKey() {
        return this;
    }

    /**
     * Unlike Firebase, which rejects a limit of zero or less and a second limit on one query, this
     * stub accepts any number and replaces the old limit; zero or below keeps the whole node.
     */
    public Query limitToLast(int limit) {
        return new Query(database, path, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(new Registration(listener));
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.register(new Registration(listener));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unregister(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unregister(listener);
    }

    /**
     * Completes at once from memory, whereas Firebase's get() asks the server and can fail when it
     * is unreachable.
     */
    public Task<DataSnapshot> get() {
        return Tasks.forResult(new DataSnapshot(key(), value()));
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    private Map<String, Object> children() {
        Map<String, Object> children = new LinkedHashMap<>();
        Object node = database.read(path);
        if (node instanceof Map) {
            List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
            for (Map.Entry<String, Object> entry : entries.subList(limit > 0 ? Math.max(0, entries.size() - limit) : 0, entries.size())) {
                children.put(entry.getKey(), entry.getValue());
            }
        }
        return children;
    }

    private Object value() {
        if (limit == 0) {
            return database.read(path);
        }
        Map<String, Object> children = children();
        return children.isEmpty() ? null : children;
    }

    /** One attached listener: it gets the current data on attach, then each change of it. */
    final class Registration {
        final Object listener;
        volatile boolean active = true;
        private boolean attached;
        private Object lastValue;
        private Map<String, Object> lastChildren = Collections.emptyMap();

        Registration(Object listener) {
            this.listener = listener;
        }

        void dataChanged() {
            if (listener instanceof ValueEventListener) {
                Object value = value();
                if (attached && Objects.equals(value, lastValue)) {
                    return;
                }
                attached = true;
                lastValue = value;
                DataSnapshot snapshot = new DataSnapshot(key(), value);
                database.post(this, () -> ((ValueEventListener) listener).onDataChange(snapshot));
                return;
            }
            ChildEventListener childListener = (ChildEventListener) listener;
            Map<String, Object> children = children();
            for (Map.Entry<String, Object> old : lastChildren.entrySet()) {
                if (!children.containsKey(old.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(old.getKey(), old.getValue());
                    database.post(this, () -> childListener.onChildRemoved(snapshot));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> child : children.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                String previousKey = previous;
                if (!lastChildren.containsKey(child.getKey())) {
                    database.post(this, () -> childListener.onChildAdded(snapshot, previousKey));
                } else if (!child.getValue().equals(lastChildren.get(child.getKey()))) {
                    database.post(this, () -> childListener.onChildChanged(snapshot, previousKey));
                }
                previous = child.getKey();
            }
            lastChildren = children;
        }
    }
}
