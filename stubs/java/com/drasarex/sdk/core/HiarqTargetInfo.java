/*
 * Stand-in for the image recognizer SDK's Java binding (com.drasarex.sdk.core), whose native
 * library cannot be had. Only the members HiarRecognizeHandler uses; see NativeInterface.
 */
package com.drasarex.sdk.core;

/** A target seen in a frame: state 0 recognized, 1 tracked, 2 none; pose is a 3x4 [R|t]. */
public class HiarqTargetInfo {
    public float[] pose;
    public int state = 2;
    public int markerIndex = -1;
}
