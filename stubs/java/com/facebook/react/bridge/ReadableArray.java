// Stand-in for React Native (0.4x API), whose JS runtime cannot run on a JVM: only the members this project calls.
package com.facebook.react.bridge;

/** A JS array handed to Java. */
public interface ReadableArray {
    String getString(int index);
}
