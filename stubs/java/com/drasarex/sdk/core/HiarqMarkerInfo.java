/*
 * Stand-in for the image recognizer SDK's Java binding (com.drasarex.sdk.core), whose native
 * library cannot be had. Only the members HiarRecognizeHandler uses; see NativeInterface.
 */
package com.drasarex.sdk.core;

/** A marker of the gallery: its index in the order it was added. */
public class HiarqMarkerInfo {
    public int index;
}
