// Stand-in for Firebase Realtime Database (not served here): the data of one node at one moment.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    /** Firebase's key order: keys that are 32-bit integers first, by value, then the rest as text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a);
        Integer y = asInt(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    };

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    private static Integer asInt(String key) {
        try {
            return key.matches("-?[1-9][0-9]*|0") ? Integer.valueOf(key) : null;
        } catch (NumberFormatException tooLong) {
            return null;
        }
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    public DataSnapshot child(String path) {
        Object node = value;
        List<String> keys = FirebaseDatabase.split(path);
        for (String childKey : keys) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(childKey) : null;
        }
        return new DataSnapshot(keys.isEmpty() ? key : keys.get(keys.size() - 1), node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    /** Maps a node onto a type: a plain value, or a model class through its setters or fields. */
    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type == Long.class || type == long.class) {
            return ((Number) value).longValue();
        }
        if (type == Integer.class || type == int.class) {
            // A number outside int range is cut down by intValue here; Firebase's own mapping
            // throws a DatabaseException for it.
            return ((Number) value).intValue();
        }
        if (type == Double.class || type == double.class) {
            return ((Number) value).doubleValue();
        }
        if (type.isInstance(value)) {
            return value;
        }
        if (!(value instanceof Map) || type.isPrimitive() || type.getName().startsWith("java.")) {
            // This stub throws IllegalArgumentException where Firebase throws DatabaseException.
            throw new IllegalArgumentException("Can't convert " + value.getClass().getName() + " to " + type.getName());
        }
        try {
            Object model = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String name = (String) entry.getKey();
                String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                Method setter = null;
                for (Method method : type.getMethods()) {
                    if (method.getName().equals(setterName) && method.getParameterTypes().length == 1) {
                        setter = method;
                    }
                }
                if (setter != null) {
                    setter.invoke(model, convert(entry.getValue(), setter.getParameterTypes()[0]));
                } else {
                    // A key with no matching setter or public field is skipped silently here;
                    // Firebase logs a warning for it.
                    for (Field field : type.getFields()) {
                        if (field.getName().equals(name)) {
                            field.set(model, convert(entry.getValue(), field.getType()));
                        }
                    }
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't map onto " + type.getName(), e);
        }
    }
}
