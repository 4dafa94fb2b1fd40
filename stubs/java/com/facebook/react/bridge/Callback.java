// Stand-in for React Native (0.4x API), whose JS runtime cannot run on a JVM: only the members this project calls.
package com.facebook.react.bridge;

/** A JS function handed to a module method; it may be invoked once. */
public interface Callback {
    void invoke(Object... args);
}
