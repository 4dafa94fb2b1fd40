// Stand-in for the speech-cloud SDK (com.sinovoice.hcicloudsdk): a recognition result, its candidates best first.
package com.sinovoice.hcicloudsdk.common.asr;

import java.util.ArrayList;

public class AsrRecogResult {
    private final ArrayList<AsrRecogItem> recogItemList = new ArrayList<AsrRecogItem>();

    public ArrayList<AsrRecogItem> getRecogItemList() {
        return recogItemList;
    }
}
