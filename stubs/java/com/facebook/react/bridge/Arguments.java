// Stand-in for React Native (0.4x API), whose JS runtime cannot run on a JVM: only the members this project calls.
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

/** Makes the maps and arrays that cross the bridge. */
public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    /** A JS object from Java values (String, Boolean, Number, null, Map, List), as the bridge converts them. */
    public static WritableNativeMap makeNativeMap(Map<String, Object> objects) {
        WritableNativeMap map = new WritableNativeMap();
        for (Map.Entry<String, Object> e : objects.entrySet()) {
            map.putJsValue(e.getKey(), toJsValue(e.getValue()));
        }
        return map;
    }

    /** A JS array from Java values, as {@link #makeNativeMap}. */
    public static ReadableNativeArray makeNativeArray(List<?> objects) {
        ReadableNativeArray array = new ReadableNativeArray();
        for (Object value : objects) {
            array.mList.add(toJsValue(value));
        }
        return array;
    }

    @SuppressWarnings("unchecked")
    private static Object toJsValue(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof ReadableNativeMap || value instanceof ReadableNativeArray) {
            return value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Map) {
            return makeNativeMap((Map<String, Object>) value);
        }
        if (value instanceof List) {
            return makeNativeArray((List<?>) value);
        }
        throw new IllegalArgumentException("Not a JS value: " + value.getClass().getName());
    }
}
