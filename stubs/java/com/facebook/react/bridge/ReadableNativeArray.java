// Stand-in for React Native (0.4x API), whose JS runtime cannot run on a JVM: only the members this project calls.
package com.facebook.react.bridge;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** A JS array as the bridge hands it to Java; values as in {@link ReadableNativeMap}. */
public class ReadableNativeArray implements ReadableArray {
    final List<Object> mList = new ArrayList<>();

    @Override
    public String getString(int index) {
        Object value = mList.get(index);
        if (value != null && !(value instanceof String)) {
            throw new UnexpectedNativeTypeException("Value at " + index + " cannot be cast from "
                    + value.getClass().getSimpleName() + " to String");
        }
        return (String) value;
    }

    /** The array as plain Java values. */
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> out = new ArrayList<>();
        for (Object value : mList) {
            out.add(ReadableNativeMap.toJava(value));
        }
        return out;
    }

    @Override
    public String toString() {
        return new JSONArray(toArrayList()).toString();
    }
}
