/*
 * Stand-in for the image recognizer SDK's Java binding (com.drasarex.sdk.core), whose native
 * library cannot be had. Only the members HiarRecognizeHandler uses; see NativeInterface.
 */
package com.drasarex.sdk.core;

/** Recognizer options; with viewFinderEnable only viewFinderRect {left, top, right, bottom} is searched. */
public class HiarqOptions {
    public int trackingQuality;
    public int recogQuality;
    public boolean filterEnable;
    public boolean viewFinderEnable;
    public int[] viewFinderRect;
}
