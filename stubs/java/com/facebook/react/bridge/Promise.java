// Stand-in for React Native (0.4x API), whose JS runtime cannot run on a JVM: only the members this project calls.
package com.facebook.react.bridge;

/** Settles the JS promise returned by a module method call. */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable e);

    void reject(String code, String message, Throwable e);

    /** @deprecated give a code */
    @Deprecated
    void reject(String message);

    void reject(Throwable reason);
}
