// Stand-in for React Native (0.4x API), whose JS runtime cannot run on a JVM: only the members this project calls.
package com.facebook.react.bridge;

/** A JS object handed to Java. */
public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    int getInt(String name);
}
