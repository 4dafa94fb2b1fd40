package com.fenvavia.xinshoushu.hardware.media;

/**
 * Events of a WavRecorder, with MediaRecorder's info codes: 800 max duration, 801 max file size.
 */
public interface RecorderEventCallback {

    void onRecorderEvent(Object recorder, int id);
}
