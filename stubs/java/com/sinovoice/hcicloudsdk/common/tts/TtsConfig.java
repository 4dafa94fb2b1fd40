// Stand-in for the speech-cloud SDK (com.sinovoice.hcicloudsdk): the parameters of one synthesis.
package com.sinovoice.hcicloudsdk.common.tts;

import com.sinovoice.hcicloudsdk.common.HciParam;

public class TtsConfig extends HciParam {
}
