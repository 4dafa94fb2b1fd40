// Stand-in for the speech-cloud SDK (com.sinovoice.hcicloudsdk): one candidate of a recognition result.
package com.sinovoice.hcicloudsdk.common.asr;

public class AsrRecogItem {
    private final String recogResult;

    public AsrRecogItem(String recogResult) {
        this.recogResult = recogResult;
    }

    public String getRecogResult() {
        return recogResult;
    }
}
