// Stand-in for React Native (0.4x API), whose JS runtime cannot run on a JVM: only the members this project calls.
package com.facebook.react.bridge;

/** A map Java builds to hand to JS. */
public interface WritableMap extends ReadableMap {
    void putString(String key, String value);
}
