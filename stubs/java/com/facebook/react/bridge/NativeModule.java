// Stand-in for React Native (0.4x API), whose JS runtime cannot run on a JVM: only the members this project calls.
package com.facebook.react.bridge;

/** A Java module that JS reaches by its name. */
public interface NativeModule {
    String getName();
}
