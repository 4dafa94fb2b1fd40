/*
 * Receives target events on HiarRecognizeHandler's worker thread. Initialization failures arrive
 * with the exception message on the thread that started the preview.
 */
package com.drasarex.sdk.recognize;

import com.drasarex.sdk.core.HiarqMarkerInfo;
import com.drasarex.sdk.core.HiarqTargetInfo;

public interface IHiarRecognizeListener {
    void onTargetFound(HiarqTargetInfo target, HiarqMarkerInfo markInfo);
    void onTargetLost();
    void onTargetTracked(HiarqTargetInfo target, HiarqMarkerInfo markInfo);
    void onRecognizeInitError(String info);
}
