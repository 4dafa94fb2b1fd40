// Stand-in for React Native (0.4x API), whose JS runtime cannot run on a JVM: only the members this project calls.
package com.facebook.react.common;

/** Lifecycle of the host activity as the React instance sees it. */
public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED,
}
