// Stand-in for React Native (0.4x API), whose JS runtime cannot run on a JVM: only the members this project calls.
package com.facebook.react.bridge;

/** Marker for interfaces whose calls go to a module of the JS side. */
public interface JavaScriptModule {
}
