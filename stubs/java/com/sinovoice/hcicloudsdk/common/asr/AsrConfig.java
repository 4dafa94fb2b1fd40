// Stand-in for the speech-cloud SDK (com.sinovoice.hcicloudsdk): the parameters of one recognition.
package com.sinovoice.hcicloudsdk.common.asr;

import com.sinovoice.hcicloudsdk.common.HciParam;

public class AsrConfig extends HciParam {
}
