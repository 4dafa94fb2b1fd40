package com.fenvavia.xinshoushu.hardware.media;

/**
 * The recorder MediaRecorderManager holds: a MediaRecorder (MediaRecorderWrapper) or a WavRecorder.
 */
public interface Recorder {

    void reset();

    void release();

    void stop();
}
