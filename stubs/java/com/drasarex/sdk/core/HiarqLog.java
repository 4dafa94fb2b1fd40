/*
 * Stand-in for the image recognizer SDK's Java binding (com.drasarex.sdk.core), whose native
 * library cannot be had. Only the members HiarRecognizeHandler uses; see NativeInterface.
 */
package com.drasarex.sdk.core;

import android.util.Log;

/** Receives the recognizer's log lines once registered with hiarqRegisterLogCallback. */
public class HiarqLog {
    private final String tag;

    public HiarqLog(String tag) {
        this.tag = tag;
    }

    public void onLog(String message) {
        Log.d(tag, message);
    }
}
