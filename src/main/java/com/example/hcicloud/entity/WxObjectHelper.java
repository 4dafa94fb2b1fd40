/*
 * Wraps the same recognition and synthesis utilities for native code, relaying results to a
 * Handler the caller supplies. initAsrTts builds the synthesizer and the recorder, and hands the
 * recorder this object's internal handler. startRecord stores the caller's handler, and the
 * internal handler turns recognizer messages into caller messages: text as what 100, volume as
 * what 200 in arg1, and a fixed retry prompt as what 300 for a blank result or message 102. The
 * record and playback calls do nothing when initAsrTts has not run.
 */
package com.example.hcicloud.entity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.hcicloud.utils.HciRecorderUtil;
import com.example.hcicloud.utils.HciTTSUtil;
import com.example.hcicloud.utils.InitHci;

public class WxObjectHelper {
	
    private HciTTSUtil ttsUtil=null;
	private HciRecorderUtil recorderUtil=null;
	private String resultMsg=null;
	private Integer volResult=null;
	private String errResult=null;
	private static WxObjectHelper wxObjectForApp=null;
	private static Activity mContext=null;
	/**
	 * Static caller handler from the latest startRecord; every forwarded message goes to it, so
	 * startRecord must run before recognizer messages arrive.
	 */
	private static Handler mHandler=null;
	private String capKey=null;
	
	
	public void setEnv(String env) {
		AccountInfo.getInstance();
		AccountInfo.setEnv(env);
	}
  
	public String getCapKey() {
		return capKey;
	}
	public void setCapKey(String capKey) {
		this.capKey = capKey;
	}
	public String getErrResult() {
		return errResult;
	}
	
	public void setErrResult(String errResult) {
		this.errResult = errResult;
	}
	public Integer getVolResult() {
		return volResult;
	}
	
	public void setVolResult(Integer volResult) {
		this.volResult = volResult;
	}

	public String getResultMsg() {
		return resultMsg;
	}
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
	public static WxObjectHelper getInstance(Activity context){
		mContext = context;
		if (wxObjectForApp == null) {    		
			wxObjectForApp = new WxObjectHelper();
    	}
		return wxObjectForApp;
	}
	
	public void initAsrTts(){
		InitHci.init(mContext);
		ttsUtil=new HciTTSUtil(mContext);
		recorderUtil = HciRecorderUtil.getInstance(mContext);
		recorderUtil.initASR(handler);
	}
	
	public void startRecord(Handler handler){
		mHandler=handler;
		setResultMsg(null);
		if(recorderUtil != null){
			recorderUtil.startRecord();
		}
	}
	
	public void stopRecord(){
		if(recorderUtil != null){
			recorderUtil.stopRecorder();
		}
		
	}
	
	public void cancleRecord(){
		if(recorderUtil != null){
			recorderUtil.cancelRecorder();
		}
	}
	
	/**
	 * Voice numbers 1 to 4 map to cloud voices and any other value falls back to the voice for 1;
	 * a null answer skips synthesis but still stores the key.
	 */
	public void startPlay(String answer,int capKey){
		Log.i("111","---startPlay---"+answer);
		
		
		switch (capKey) {
		case 1:
			setCapKey("tts.cloud.wangjing");
			break;
			
		case 2:
			setCapKey("tts.cloud.xiaokun");
			break;
			
		case 3:
			setCapKey("tts.cloud.haobo");
			break;
		case 4:
			setCapKey("tts.cloud.xixi");
			break;
		default:
			setCapKey("tts.cloud.wangjing");
			break;
		}
		
		
		if(answer!=null && ttsUtil != null){
			ttsUtil.synth(answer,getCapKey());
		}
	}
	
	public void pausePlay(){
		if(ttsUtil != null){
			ttsUtil.pausePlay();
		}
	}
	public void resumePlay(){
		if(ttsUtil != null){
			ttsUtil.resumePlay();
		}
	}
	
	public void stopPlay(){
		if(ttsUtil != null){
			ttsUtil.stopPlay();
		}
	}
	
	public void releaseAll(){
		recorderUtil.releaseASR();
		InitHci.releaseAll();
	}
	
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==100){
				// The text is trimmed before both the blank check and forwarding, so " ok "
				// reaches the caller as "ok".
				String result=msg.obj.toString().trim();
				if(msg.obj==null | result.equals("")){
					  setResultMsg("未能正确识别，请重新输入！");
					 Message noMsg=Message.obtain();
					 noMsg.what=300;
					 noMsg.obj=getResultMsg();
					 mHandler.sendMessage(noMsg);
				} else{
				     setResultMsg(result);
				     
				     Message msgResult=Message.obtain();
					    msgResult.what=100;
					    msgResult.obj=getResultMsg();
					    mHandler.sendMessage(msgResult);
				 }
			}else if(msg.what==101){
				// arg1 is boxed here, so the value is never null and every volume message is
				// forwarded as what 200.
				setVolResult(msg.arg1);
				if(getVolResult()!=null){
					Message msgVol=Message.obtain();
					 msgVol.what=200;
					 msgVol.arg1=getVolResult();
					 mHandler.sendMessage(msgVol);
				}
			}else if(msg.what==102){
				// Message 102 reaches the caller in the same form as a blank result: what 300 with
				// the same prompt text.
				setErrResult("未能正确识别，请重新输入！");
				if(getErrResult()!=null){
					Message errMsg=Message.obtain();
					 errMsg.what=300;
					 errMsg.obj=getErrResult();
					 mHandler.sendMessage(errMsg);
				}
			}
		};
	};
	
	
}
