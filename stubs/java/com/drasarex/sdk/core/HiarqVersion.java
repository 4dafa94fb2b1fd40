/*
 * Stand-in for the image recognizer SDK's Java binding (com.drasarex.sdk.core), whose native
 * library cannot be had. Only the members HiarRecognizeHandler uses; see NativeInterface.
 */
package com.drasarex.sdk.core;

public class HiarqVersion {
    public int major;
    public int minor;
}
