// Stand-in for the speech-cloud SDK (com.sinovoice.hcicloudsdk), whose player runs on the vendor's native
// synthesis engine: the engine needs the capability's licence, which the system never holds (see
// HciCloudSys), so init reports an engine error and the player stays not initialized (state 0).
package com.sinovoice.hcicloudsdk.android.tts.player;

import com.sinovoice.hcicloudsdk.player.TTSCommonPlayer;
import com.sinovoice.hcicloudsdk.player.TTSPlayerListener;

public class TTSPlayer extends TTSCommonPlayer {
    private static final int ERR_CAPKEY_NOT_AUTHORIZED = 14;

    private TTSPlayerListener listener;

    public void init(String config, TTSPlayerListener listener) {
        this.listener = listener;
        playerState = 0;
        listener.onPlayerEventPlayerError(PlayerEvent.PLAYER_EVENT_ENGINE_ERROR, ERR_CAPKEY_NOT_AUTHORIZED);
    }

    public void play(String text, String config) {
        if (playerState != 1) {
            if (listener != null) {
                listener.onPlayerEventPlayerError(PlayerEvent.PLAYER_EVENT_ENGINE_ERROR, ERR_CAPKEY_NOT_AUTHORIZED);
            }
        }
    }

    public void stop() {
        if (playerState == 2 || playerState == 3) {
            playerState = 1;
        }
    }

    public void pause() {
        if (playerState == 2) {
            playerState = 3;
        }
    }

    public void resume() {
        if (playerState == 3) {
            playerState = 2;
        }
    }

    public void release() {
        playerState = 0;
    }
}
