// Stand-in for React Native (0.4x API), whose JS runtime cannot run on a JVM: only the members this project calls.
package com.facebook.react.bridge;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JS object as the bridge hands it to Java, held in a Java map. Values are JS values: String,
 * Boolean, Double (every JS number), null, {@link ReadableNativeMap}, {@link ReadableNativeArray}.
 * Reading a missing key, or a value of another type, throws as the real bridge does.
 */
public class ReadableNativeMap implements ReadableMap {
    final Map<String, Object> mMap = new LinkedHashMap<>();

    @Override
    public boolean hasKey(String name) {
        return mMap.containsKey(name);
    }

    @Override
    public String getString(String name) {
        if (!hasKey(name)) {
            throw new NoSuchKeyException(name);
        }
        return checkInstance(name, mMap.get(name), String.class);
    }

    @Override
    public int getInt(String name) {
        Object value = mMap.get(name);
        if (value == null) {
            throw new NoSuchKeyException(name);
        }
        return checkInstance(name, value, Double.class).intValue();
    }

    private static <T> T checkInstance(String name, Object value, Class<T> type) {
        if (value != null && !type.isInstance(value)) {
            throw new UnexpectedNativeTypeException("Value for " + name + " cannot be cast from "
                    + value.getClass().getSimpleName() + " to " + type.getSimpleName());
        }
        return type.cast(value);
    }

    /** The map as plain Java values (nested maps and arrays become HashMap and ArrayList). */
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : mMap.entrySet()) {
            out.put(e.getKey(), toJava(e.getValue()));
        }
        return out;
    }

    static Object toJava(Object value) {
        if (value instanceof ReadableNativeMap) {
            return ((ReadableNativeMap) value).toHashMap();
        }
        if (value instanceof ReadableNativeArray) {
            return ((ReadableNativeArray) value).toArrayList();
        }
        return value;
    }

    /** JSON text of the map, as the native map prints itself. */
    @Override
    public String toString() {
        return new JSONObject(toHashMap()).toString();
    }
}
