// Stand-in for React Native (0.4x API), whose JS runtime cannot run on a JVM: only the members this project calls.
package com.facebook.react;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;

import java.util.ArrayList;
import java.util.List;

/**
 * The JS side's view of one call of a module method through the stand-in bridge
 * ({@link ReactInstanceManager#callMethod}). The method runs on the native-modules thread; the
 * bridge hands it a {@link Promise} for each Promise parameter and a {@link Callback} for each
 * Callback parameter, and this object records what the module did with them.
 */
public class JsCall {
    private static final String DEFAULT_ERROR = "EUNSPECIFIED";

    private final String mName;
    private boolean mWaitsForReply;
    private boolean mReturned;
    private Throwable mError;
    private boolean mSettled;
    private boolean mResolved;
    private Object mValue;
    private String mRejectCode;
    private String mRejectMessage;
    private Throwable mRejectError;
    private final List<Object[]> mCallbackArgs = new ArrayList<>();

    JsCall(String name) {
        mName = name;
    }

    /**
     * True once the promise was resolved or rejected or a callback was invoked; for a method with
     * neither, once it returned. Also true when the method threw (see {@link #getError()}).
     */
    public synchronized boolean isSettled() {
        return mSettled || mError != null || (mReturned && !mWaitsForReply);
    }

    /** True once the method body has returned (or thrown). */
    public synchronized boolean isReturned() {
        return mReturned;
    }

    public synchronized boolean isResolved() {
        return mResolved;
    }

    /** The value the promise was resolved with, as the module passed it. */
    public synchronized Object getValue() {
        return mValue;
    }

    public synchronized String getRejectCode() {
        return mRejectCode;
    }

    public synchronized String getRejectMessage() {
        return mRejectMessage;
    }

    /** The Throwable given to reject, if any. */
    public synchronized Throwable getRejectError() {
        return mRejectError;
    }

    /** The arguments of each callback invocation, in order. */
    public synchronized List<Object[]> getCallbackArgs() {
        return new ArrayList<>(mCallbackArgs);
    }

    /** What the method threw (on a device this would crash the app), or null. */
    public synchronized Throwable getError() {
        return mError;
    }

    synchronized void returned(Throwable error) {
        mReturned = true;
        mError = error;
    }

    synchronized Promise newPromise() {
        mWaitsForReply = true;
        return new Promise() {
            private final OneShot mResolve = new OneShot();
            private final OneShot mReject = new OneShot();

            @Override
            public void resolve(Object value) {
                mResolve.use();
                synchronized (JsCall.this) {
                    if (!mSettled) {
                        mSettled = true;
                        mResolved = true;
                        mValue = value;
                    }
                }
            }

            @Override
            public void reject(String code, String message) {
                reject(code, message, null);
            }

            @Override
            public void reject(String code, Throwable e) {
                reject(code, e.getMessage(), e);
            }

            @Override
            public void reject(String message) {
                reject(DEFAULT_ERROR, message, null);
            }

            @Override
            public void reject(Throwable reason) {
                reject(DEFAULT_ERROR, reason.getMessage(), reason);
            }

            @Override
            public void reject(String code, String message, Throwable e) {
                mReject.use();
                synchronized (JsCall.this) {
                    if (!mSettled) {
                        mSettled = true;
                        mRejectCode = code;
                        mRejectMessage = message;
                        mRejectError = e;
                    }
                }
            }
        };
    }

    synchronized Callback newCallback() {
        mWaitsForReply = true;
        return new Callback() {
            private final OneShot mOnce = new OneShot();

            @Override
            public void invoke(Object... args) {
                mOnce.use();
                synchronized (JsCall.this) {
                    mSettled = true;
                    mCallbackArgs.add(args);
                }
            }
        };
    }

    /** A JS function reference, which native code may invoke only once. */
    private static class OneShot {
        private boolean mUsed;

        synchronized void use() {
            if (mUsed) {
                throw new RuntimeException("Illegal callback invocation from native module. "
                        + "This callback type only permits a single invocation from native code.");
            }
            mUsed = true;
        }
    }

    @Override
    public String toString() {
        return mName;
    }
}
