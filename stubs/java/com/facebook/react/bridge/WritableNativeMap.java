// Stand-in for React Native (0.4x API), whose JS runtime cannot run on a JVM: only the members this project calls.
package com.facebook.react.bridge;

/** A map that Java fills and hands to JS (through a promise, a callback or an event). */
public class WritableNativeMap extends ReadableNativeMap implements WritableMap {

    @Override
    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    void putJsValue(String key, Object value) {
        mMap.put(key, value);
    }
}
