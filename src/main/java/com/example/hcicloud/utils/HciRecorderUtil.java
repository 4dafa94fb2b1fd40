/*
 * Wraps the speech SDK's recorder for speech recognition: a shared instance comes from
 * getInstance, initASR builds the recorder and its recognition config from the account's cap key,
 * and startRecord, stopRecorder, cancelRecorder and releaseASR act on the recorder only when its
 * numeric state allows. Results come back through ASRResultProcess, which clamps volume levels and
 * sends volume and final text to the Handler given to initASR as messages 101 and 100, or 102 when
 * the final result has no items. startRecord reads the recorder directly, so initASR must run
 * first.
 */
package com.example.hcicloud.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.example.hcicloud.entity.AccountInfo;
import com.sinovoice.hcicloudsdk.android.asr.recorder.ASRRecorder;
import com.sinovoice.hcicloudsdk.common.asr.AsrConfig;
import com.sinovoice.hcicloudsdk.common.asr.AsrInitParam;
import com.sinovoice.hcicloudsdk.common.asr.AsrRecogResult;
import com.sinovoice.hcicloudsdk.recorder.ASRRecorderListener;
import com.sinovoice.hcicloudsdk.recorder.RecorderEvent;

public class HciRecorderUtil {
	/**
	 * Static, so the context from the most recent constructor call is the one any instance uses
	 * when initASR derives its paths.
	 */
	private static Context mContext = null;
	
	/**
	 * Created on the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static HciRecorderUtil mHciRecorderUtil = null;
	
	private String TAG = "HciRecorderUtil";
	
	private AccountInfo mAccountInfo = null;
	
	private ASRRecorder mAsrRecorder = null;
	
	/**
	 * Created once per instance and filled by initASR; startRecord adds one more parameter to it
	 * before starting.
	 */
	private final AsrConfig asrConfig = new AsrConfig();
	
	private AsrInitParam asrInitParam = null;
	
	public HciRecorderUtil(Context context)
	{
		HciRecorderUtil.mContext = context;
	}
	public static HciRecorderUtil getInstance(Context context)
	{
		if (mHciRecorderUtil == null) {
			mHciRecorderUtil = new HciRecorderUtil(context);
		}
		return mHciRecorderUtil;
	}
	
	public void initASR(Handler handler)
	{
		mAccountInfo = AccountInfo.getInstance();
		String capKey = mAccountInfo.getCapKey();
		
		//--构造实例
		mAsrRecorder = new ASRRecorder();
		asrInitParam = new AsrInitParam();
		// 由files目录推出应用的lib目录
        String dataPath  = mContext.getFilesDir().getPath().replace("files", "lib");
		
		asrInitParam.addParam("initCapKeys", capKey);
        asrInitParam.addParam("dataPath", dataPath);
        asrInitParam.addParam("fileFlag", "android_so");
        // The listener is bound to this handler, so all later volume and result messages go to it
        // until initASR runs again.
        mAsrRecorder.init(asrInitParam.getStringConfig(), new ASRResultProcess(handler));
		
		
		// These settings are only turned into a string when startRecord calls getStringConfig, so
		// they apply to recordings started after initASR.
		asrConfig.addParam("capKey", capKey);
		asrConfig.addParam("audioFormat", "pcm16k16bit");
		asrConfig.addParam("encode", "opus");
		asrConfig.addParam("vadHead", "15000");
		asrConfig.addParam("vadTail", "15000");
	}
	
	public void stopRecorder()
	{
		// Only in state 2 does it ask the recorder to stop and recognize; any other state is left
		// alone.
		if(mAsrRecorder!=null&&mAsrRecorder.getRecorderState() == 2){
			mAsrRecorder.stopAndRecog();
		}
	}
	public void cancelRecorder()
	{
		// Cancels in state 2 or 3, dropping the recording instead of recognizing it.
		if(mAsrRecorder!=null&&(mAsrRecorder.getRecorderState() == 2||mAsrRecorder.getRecorderState() == 3)){
			mAsrRecorder.cancel();
		}
	}
	
	public void startRecord()
	{
		// Only state 1 starts a session; state 0 and every other state return without effect.
		if(mAsrRecorder.getRecorderState() != 0){
			if(mAsrRecorder.getRecorderState() == 1){
				//--开启录音识别
				asrConfig.addParam("realtime", "no");
				mAsrRecorder.start(asrConfig.getStringConfig(), null);
			}
		}
	}
	
	public void releaseASR()
	{
		// Does nothing in state 0; states 2 and 3 are cancelled before release so an active
		// session is ended first.
		if (mAsrRecorder != null && mAsrRecorder.getRecorderState() != 0) {
			//--先取消
			if(mAsrRecorder.getRecorderState() == 3 || mAsrRecorder.getRecorderState() == 2 ){
				mAsrRecorder.cancel();
			}
			//--然后释放
			mAsrRecorder.release();
		}
	}
	/**
	 * An inner class so it can use the outer TAG; each initASR call creates one that holds that
	 * call's handler.
	 */
	private class ASRResultProcess implements ASRRecorderListener{
		private Handler handler = null;
		
		public ASRResultProcess(Handler handler){
			this.handler = handler;
		}
		boolean isFlag =false;
		int count = 0;
		/**
		 * 本方法回调函数中，将当前状态信息写入日志
		 */
		@Override
		public void onRecorderEventStateChange(RecorderEvent recorderEvent) {
			// This line is logged for every event, so a matched event below logs a second line.
			String sState = "状态为：初始状态";
			Logger.getInstance().printLog(TAG, "============"+sState);
			if (recorderEvent == RecorderEvent.RECORDER_EVENT_BEGIN_RECORD)   
				
			{
				sState = "状态为：开始录音";
				Logger.getInstance().printLog(TAG, "============"+sState);
			}   
			else if (recorderEvent == RecorderEvent.RECORDER_EVENT_BEGIN_RECOGNIZE)
			{
				sState = "状态为：开始识别";
				Logger.getInstance().printLog(TAG, "============"+sState);
			}
			else if (recorderEvent == RecorderEvent.RECORDER_EVENT_NO_VOICE_INPUT)
			{
				sState = "状态为：无音频输入";
				Logger.getInstance().printLog(TAG, "============"+sState);
			}
		
			
		}
		/**
		 * 录音过程回调，将音量值发送给handler
		 */
		@Override
		public void onRecorderRecording(byte[] volumedata, int volumeLevel) {
			// Clamped to 1..5: a level of 0 sends 1, a level of 7 sends 5, and 3 passes through
			// unchanged.
			int volume = volumeLevel;
			if(volumeLevel < 1)
			{
				volume = 1;      //--音量值限制在1到5之间
			}
			else if(volumeLevel > 5)
			{
				volume = 5;       //--音量值限制在1到5之间
			}
			Message msg = new Message();
			msg.arg1 = volume;
			// 101 marks a volume update; the clamped level travels in arg1.
			msg.what = 101;
			handler.sendMessage(msg);
		}
		/**
		 * 录音错误回调
		 */
		@Override
		public void onRecorderEventError(RecorderEvent recorderEvent, int errorcode) {
		}
		/**
		 * 录音识别中间结果反馈
		 */
		@Override
		public void onRecorderEventRecogProcess(RecorderEvent recorderEvent,
				AsrRecogResult recogResult) {
			// The log line depends on the event, but the partial text below is logged whenever the
			// result has items.
			if (recorderEvent == RecorderEvent.RECORDER_EVENT_RECOGNIZE_PROCESS)
			{
				String sState = "状态为：中间识别结果反馈";
				Logger.getInstance().printLog(TAG, "========"+sState);
			}
			if (recogResult != null) {
				if (recogResult.getRecogItemList().size()>0) {
					// Only the first candidate is logged.
					String sResult = recogResult.getRecogItemList().get(0).getRecogResult();
					String showString = "识别中间结果为：" + sResult;
					Logger.getInstance().printLog(TAG, "========"+showString);
				    
				}
			}
		}
		/**
		 * 录音识别最终结果反馈
		 */
		@Override
		public void onRecorderEventRecogFinsh(RecorderEvent recorderEvent,
				AsrRecogResult recogResult) {
			// A null result sends nothing, so the handler gets no message for that session.
			if (recogResult != null) {
				//--我们取第一候选即可，如果想取多候选的话，可以自行修改
				if(recogResult.getRecogItemList().size() > 0){
					//send message to UIhandler
					Message msg = new Message();
					msg.obj = recogResult.getRecogItemList().get(0).getRecogResult();
					// 100 carries the first candidate's text in obj.
					msg.what = 100;
					handler.sendMessage(msg);
				}else{
					// 102 carries no payload and marks a final result with an empty item list.
					Message msg = Message.obtain();
					msg.what = 102;
					handler.sendMessage(msg);
				}
			}
		}
		
	}
	
	
}
