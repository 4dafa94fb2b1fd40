// Stand-in for the speech-cloud SDK (com.sinovoice.hcicloudsdk), whose recorder runs on the microphone and
// the vendor's recognition engine: the engine needs the capability's licence, which the system never holds
// (see HciCloudSys), so init reports an engine error and the recorder stays not initialized (state 0:
// not initialized, 1 idle, 2 recording, 3 recognizing).
package com.sinovoice.hcicloudsdk.android.asr.recorder;

import com.sinovoice.hcicloudsdk.recorder.ASRRecorderListener;
import com.sinovoice.hcicloudsdk.recorder.RecorderEvent;

public class ASRRecorder {
    private static final int ERR_CAPKEY_NOT_AUTHORIZED = 14;

    private int recorderState;
    private ASRRecorderListener listener;

    public void init(String config, ASRRecorderListener listener) {
        this.listener = listener;
        recorderState = 0;
        listener.onRecorderEventError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, ERR_CAPKEY_NOT_AUTHORIZED);
    }

    public int getRecorderState() {
        return recorderState;
    }

    public void start(String config, String grammar) {
        if (recorderState != 1 && listener != null) {
            listener.onRecorderEventError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, ERR_CAPKEY_NOT_AUTHORIZED);
        }
    }

    public void stopAndRecog() {
        if (recorderState == 2) {
            recorderState = 3;
        }
    }

    public void cancel() {
        if (recorderState == 2 || recorderState == 3) {
            recorderState = 1;
        }
    }

    public void release() {
        recorderState = 0;
    }
}
