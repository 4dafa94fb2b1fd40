// Stand-in for the speech-cloud SDK (com.sinovoice.hcicloudsdk): the ASR recorder's events.
package com.sinovoice.hcicloudsdk.recorder;

public enum RecorderEvent {
    RECORDER_EVENT_BEGIN_RECORD,
    RECORDER_EVENT_BEGIN_RECOGNIZE,
    RECORDER_EVENT_NO_VOICE_INPUT,
    RECORDER_EVENT_RECOGNIZE_PROCESS,
    RECORDER_EVENT_ENGINE_ERROR
}
