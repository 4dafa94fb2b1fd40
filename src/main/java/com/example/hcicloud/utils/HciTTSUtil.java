/*
 * Speaks text through the speech SDK's local synthesis: the constructor builds and initializes a
 * TTSPlayer with paths from the context, synth builds a fresh config on each call and plays, and
 * stopPlay, pausePlay, resumePlay and releaseTTS each act only when the player's numeric state
 * fits. The player state is the rule shared by all methods: play starts only in state 1, pause
 * only in 2, resume only in 3. TTSEventProcess only logs player events.
 */
package com.example.hcicloud.utils;

import android.content.Context;
import android.util.Log;

import com.example.hcicloud.entity.AccountInfo;
import com.sinovoice.hcicloudsdk.android.tts.player.TTSPlayer;
import com.sinovoice.hcicloudsdk.common.tts.TtsConfig;
import com.sinovoice.hcicloudsdk.common.tts.TtsInitParam;
import com.sinovoice.hcicloudsdk.player.TTSCommonPlayer;
import com.sinovoice.hcicloudsdk.player.TTSPlayerListener;

public class HciTTSUtil {
	
	private TTSPlayer mTtsPlayer = null;
	
	/**
	 * Used by both the Logger calls and the listener's Log.i calls.
	 */
	private String TAG = "HciCloudActivity";

	private TtsConfig ttsConfig = null;
	
	private Context context = null;
	public HciTTSUtil(Context context)
	{
		this.context = context;
		// A failed init is only logged and the object is still built; synth then logs an internal
		// error instead of playing whenever the state is not 1.
		boolean isPlayerInitSuccess = initPlayer();
		if (!isPlayerInitSuccess) {
			Logger.getInstance().printLog(TAG, "播放器初始化失败");
		}
	}
	 /**
     * 初始化播放器
     */
    private boolean initPlayer() {
    	//初始化参数
    	TtsInitParam ttsInitParam = new TtsInitParam();
    	// Same files-to-lib substitution as the recorder: /data/data/app/files gives
    	// /data/data/app/lib.
    	String dataPath  = context.getFilesDir().getAbsolutePath().replace("files", "lib");
        ttsInitParam.addParam("dataPath", dataPath);
        ttsInitParam.addParam("initCapKeys", "tts.local.synth");
        ttsInitParam.addParam("fileFlag", "android_so");
        //初始化播放器
        mTtsPlayer = new TTSPlayer();
        ttsConfig = new TtsConfig();
        mTtsPlayer.init(ttsInitParam.getStringConfig(), new TTSEventProcess());
        // Success is judged by the player being in state 1 right after init.
        return mTtsPlayer.getPlayerState() == 1;
    }
    /**
     * 合成并播放文本
     * @param text 要合成的文本
     * @param capKey 发音人属性
     */
    public void synth(String text, String capKey) {
    	// Removes every literal <br>; other markup goes to the engine unchanged. Example: "a<br>b"
    	// is spoken as "ab".
    	String content = text.replaceAll("<br>", "");
    	
    	// Rebuilt on every call, so each call's speed and voice start from a new config.
    	ttsConfig = new TtsConfig();
    	
		ttsConfig.addParam("audioFormat", "pcm16k16bit");
		ttsConfig.addParam("capKey", "tts.local.synth");
		// Speed is read from AccountInfo on each call, so a changed value takes effect on the next
		// synth.
		ttsConfig.addParam("speed",AccountInfo.getInstance().getSpeed());
        ttsConfig.addParam("encode", "speex");
		// The capKey argument is passed as property, while the config's own capKey stays fixed at
		// tts.local.synth.
		ttsConfig.addParam("property", capKey);
		ttsConfig.addParam("engMode", "auto");
        //开始合成之前，停止播放器
        if (mTtsPlayer.getPlayerState() == 2 
        		|| mTtsPlayer.getPlayerState() == 3) {
            // Stopping first lets new text interrupt current playback; the state is read again
            // below after the stop.
            mTtsPlayer.stop();
        }
        
        //只有当引擎处于空闲状态的时候才能进行合成
        if (mTtsPlayer.getPlayerState() == 1) {
        	// Only state 1 may play; in any other state the text is dropped and an error logged.
        	mTtsPlayer.play(content, ttsConfig.getStringConfig());
        } else {
        	Logger.getInstance().printLog(TAG, "播放器内部错误");
        }
    }
    /**
     * 停止播放
     */
    public void stopPlay() {
        if (mTtsPlayer != null) {
            // Stops in state 2 or 3; states 0 and 1 do nothing.
            if (mTtsPlayer.getPlayerState() == 3
                    || mTtsPlayer.getPlayerState() == 2) {
                mTtsPlayer.stop();
            }
        }
    }
    /**
     * 暂停播放
     */
    public void pausePlay() {
        if (mTtsPlayer != null) {
            // 暂停播放
            if (mTtsPlayer.getPlayerState() == 2) {
                mTtsPlayer.pause();
            }
        }
    }
    /**
     * 恢复播放
     */
    public void resumePlay() {
        if (mTtsPlayer != null) {
            // 恢复播放
            if (mTtsPlayer.getPlayerState() == 3) {
                mTtsPlayer.resume();
            }
        }
    }
    /**
     * 释放播放器
     */
    public void releaseTTS() {
        if (mTtsPlayer != null) {
            if (mTtsPlayer.getPlayerState() == 2
                    || mTtsPlayer.getPlayerState() == 3) {
                mTtsPlayer.stop();
            }
            // Checked after the stop above, so a stopped or idle player is released, while state 0
            // skips release.
            if (mTtsPlayer.getPlayerState() != 0) { // 释放合成引擎
                mTtsPlayer.release();
            }
        }
    }
    
    /**
     * Logs state, error and progress events with Log.i directly, so Logger's on/off flag does not
     * apply here.
     */
    private class TTSEventProcess implements TTSPlayerListener {

        /**
         * 状态改变事件
         */
        @Override
        public void onPlayerEventStateChange(TTSCommonPlayer.PlayerEvent playerEvent) {
            Log.i(TAG, "onStateChange " + playerEvent.name());
        }

        /**
         * 错误状态改变
         */
        @Override
        public void onPlayerEventPlayerError(TTSCommonPlayer.PlayerEvent playerEvent, int errorcode) {
            Log.i(TAG, "onError " + playerEvent.name() + " code: " + errorcode);
        }

        /**
         * 播放进度改变事件
         */
        @Override
        public void onPlayerEventProgressChange(TTSCommonPlayer.PlayerEvent playerEvent, int begin, int end) {
            Log.i(TAG, "onProcessChange " + playerEvent.name() + " from " + begin + " to " + end);
        }

    }
}
