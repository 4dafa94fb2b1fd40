// Stand-in for the speech-cloud SDK (com.sinovoice.hcicloudsdk): the TTS player's init parameters.
package com.sinovoice.hcicloudsdk.common.tts;

import com.sinovoice.hcicloudsdk.common.HciParam;

public class TtsInitParam extends HciParam {
}
