// Stand-in for the speech-cloud SDK (com.sinovoice.hcicloudsdk): the ASR recorder's event listener.
package com.sinovoice.hcicloudsdk.recorder;

import com.sinovoice.hcicloudsdk.common.asr.AsrRecogResult;

public interface ASRRecorderListener {
    void onRecorderEventStateChange(RecorderEvent recorderEvent);

    void onRecorderRecording(byte[] volumeData, int volume);

    void onRecorderEventError(RecorderEvent recorderEvent, int errorCode);

    void onRecorderEventRecogProcess(RecorderEvent recorderEvent, AsrRecogResult recogResult);

    void onRecorderEventRecogFinsh(RecorderEvent recorderEvent, AsrRecogResult recogResult);
}
