// Stand-in for the speech-cloud SDK (com.sinovoice.hcicloudsdk): the TTS player's event listener.
package com.sinovoice.hcicloudsdk.player;

public interface TTSPlayerListener {
    void onPlayerEventStateChange(TTSCommonPlayer.PlayerEvent playerEvent);

    void onPlayerEventPlayerError(TTSCommonPlayer.PlayerEvent playerEvent, int errorCode);

    void onPlayerEventProgressChange(TTSCommonPlayer.PlayerEvent playerEvent, int begin, int end);
}
