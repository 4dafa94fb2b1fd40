// Stand-in for the speech-cloud SDK (com.sinovoice.hcicloudsdk): the TTS player's states and events.
// States: 0 not initialized, 1 idle, 2 playing, 3 paused.
package com.sinovoice.hcicloudsdk.player;

public class TTSCommonPlayer {
    public enum PlayerEvent {
        PLAYER_EVENT_BEGIN, PLAYER_EVENT_PAUSE, PLAYER_EVENT_RESUME, PLAYER_EVENT_END, PLAYER_EVENT_ENGINE_ERROR
    }

    protected int playerState;

    public int getPlayerState() {
        return playerState;
    }
}
