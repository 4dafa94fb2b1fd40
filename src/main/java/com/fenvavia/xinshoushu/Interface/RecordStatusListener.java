package com.fenvavia.xinshoushu.Interface;

/**
 * Start and stop of an audio or video evidence recording, by the control id (Cid) it belongs to.
 */
public interface RecordStatusListener {

    void onStartRecording(int cid);

    void onStopRecording(int cid);
}
