// Stand-in for the speech-cloud SDK (com.sinovoice.hcicloudsdk): the ASR recorder's init parameters.
package com.sinovoice.hcicloudsdk.common.asr;

import com.sinovoice.hcicloudsdk.common.HciParam;

public class AsrInitParam extends HciParam {
}
