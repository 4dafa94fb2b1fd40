package com.fenvavia.xinshoushu;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.fenvavia.xinshoushu.Interface.RecordStatusListener;

/**
 * Status of an evidence recording for signature contextId: when it stops, frees the API for the
 * next recording, records evidence for the signature, beeps if asked (alarm); both events go on to
 * the app's RecordStatusListener.
 */
final class MediaEvidenceCallback implements RecordStatusListener {
    private final SignatureAPI api;
    private final int contextId;
    private final boolean alarm;

    MediaEvidenceCallback(SignatureAPI api, int contextId, boolean alarm) {
        this.api = api;
        this.contextId = contextId;
        this.alarm = alarm;
    }

    @Override
    public void onStartRecording(int cid) {
        if (api.recordStatusListener != null) {
            api.recordStatusListener.onStartRecording(cid);
        }
    }

    @Override
    public void onStopRecording(int cid) {
        api.mediaRecording = false;
        CameraEvidenceCallback.recordEvidence(api, contextId, null);
        if (alarm) {
            new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80).startTone(ToneGenerator.TONE_PROP_BEEP);
        }
        if (api.recordStatusListener != null) {
            api.recordStatusListener.onStopRecording(cid);
        }
    }
}
