// Stand-in for React Native (0.4x API), whose JS runtime cannot run on a JVM: only the members this project calls.
package com.facebook.react.bridge;

/** Base of Java modules; their {@link ReactMethod}s are what JS can call. */
public abstract class BaseJavaModule implements NativeModule {
}
