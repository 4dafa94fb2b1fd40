/*
 * Bridges a web page's JavaScript to speech recognition, speech synthesis and the hosting
 * HelpAndResActivity. The page calls initAsrTts first to build the synthesizer and the recorder,
 * and the recorder is given this object's handler. Recording then flows from startRecord to the
 * recorder and back through handler messages, which become returnVol and returnR calls on the
 * activity, using the page function names passed to startRecord and stopRecord. Calls that touch
 * views are posted with runOnUiThread, since WebView runs JavaScript interface methods off the
 * main thread. One shared instance is kept, but its static activity is replaced on every
 * getInstance call.
 */
package com.example.hcicloud.entity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.example.hcicloud.activity.HelpAndResActivity;
import com.example.hcicloud.utils.HciRecorderUtil;
import com.example.hcicloud.utils.HciTTSUtil;
import com.example.hcicloud.utils.InitHci;
import com.example.hcicloud.utils.Logger;
import com.example.hcicloud.utils.NetUtil;

public class WxObject {
	private HciTTSUtil ttsUtil;
	public HciRecorderUtil recorderUtil;
	private int resultCode;
	private String resultMsg;
	private String volName;
	/**
	 * Shared by all calls and overwritten by each getInstance; every UI method casts it to
	 * HelpAndResActivity.
	 */
	private static Activity mContext=null;
	private static WxObject wxObject=null;
	private String funName;
	private String capKey=null;
	/**
	 * Set false when recording starts and true after the recorder is told to stop; the handler
	 * passes a recognition result to the page only while it is true, then clears it.
	 */
	private boolean isStoped=false;
	private String TAG="WxObject";
	
	/**
	 * Creates the instance on the first call only, yet the context argument replaces the stored
	 * activity on every call.
	 */
	public static WxObject getInstance(Activity context){
		mContext = context;
		if (wxObject == null) {    		
			wxObject = new WxObject();
    	}
		return wxObject;
	}
	public int getResultCode() {
		return resultCode;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	
	public void setCapKey(String capKey) {
		this.capKey = capKey;
	}

	public String getVolName() {
		return volName;
	}
	public void setVolName(String volName) {
		this.volName = volName;
	}
	 public String getFunName() {
		return funName;
	}
	 public void setFunName(String funName) {
			this.funName = funName;
		}
	public String getResultMsg() {
		return resultMsg;
	}
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	/**页面加载时JS回调方法，初始化识别与合成
	 */
	 @JavascriptInterface 
	public void initAsrTts(){
		 InitHci.init(mContext);
		 ttsUtil=new HciTTSUtil(mContext);
		 recorderUtil = HciRecorderUtil.getInstance(mContext);
		 // Results and volume levels come back through this object's handler, so it must be in
		 // place before any recording starts.
		 recorderUtil.initASR(handler);
	}
	 
	// 程序添加一个供JS调用的接口方法
	 @JavascriptInterface 
	 public void baowenti()  
		{
		 ((HelpAndResActivity) mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					((HelpAndResActivity) mContext).webView.loadUrl("http://203.0.113.10:8002/d13/toOtherHtml.w?routePath=09&sessionToken=SESSION_TOKEN_PLACEHOLDER&userId=demo-user-003");
				}
				
			});
		}
		
	// 程序添加一个供JS调用的接口方法，录音是长按
		/*
		 * 功能：开始录音，得到音量大小
		 */
		@JavascriptInterface 
	 public void startRecord(String obj){
		 Log.e("====", "==startRecord=="+obj);
		 // When offline, shows a toast instead of recording and leaves the stored callback name
		 // and previous result untouched.
		 if(!NetUtil.checkNetStatus(mContext)){
				((HelpAndResActivity) mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						   Toast.makeText(mContext, "网络已断开，请检查网络！", Toast.LENGTH_SHORT).show();
					         Logger.getInstance().printLog(TAG, "没有可用网络");
					}
				});
		    }else{
		    	// Clears the previous result, and keeps obj as the page function that receives
		    	// volume updates from the handler.
		    	isStoped=false;
			    setResultMsg(null);
		    	setVolName(obj);
		    	recorderUtil.startRecord();
		    }
	 }
			
		/*
		 * 功能：停止录音
		 */
		@JavascriptInterface 
	 public void stopRecord(String obj){
			 Log.e("====", "==stopRecord=="+obj);
			  if(!NetUtil.checkNetStatus(mContext)){
				    ((HelpAndResActivity) mContext).runOnUiThread(new Runnable() {	
					@Override
					public void run() {
						   Toast.makeText(mContext, "网络已断开，请检查网络！", Toast.LENGTH_SHORT).show();
					         Logger.getInstance().printLog(TAG, "没有可用网络");
					}
				});
		    }else{
		    	 // obj names the page function that gets the final result; it is stored before
		    	 // stopping so the handler has it when the result arrives.
		    	 setFunName(obj);
				 recorderUtil.stopRecorder();
			     isStoped=true;
		    }
	 }	
	/*
	 * 功能：取消录音
	 */
		@JavascriptInterface 
	 public void cancelRecorder(){
		 recorderUtil.cancelRecorder();
	 }
		
	/*
	 * 功能：合成播放声音
	 * 参数：answer:合成文本
	     	capKey：合成音色
	 */
	@JavascriptInterface 
public void playVoice(String answer,int capKey){
		// Values 1 to 4 each pick a voice; any other value, such as 0 or 7, falls back to the same
		// voice as 1, and the chosen key is kept in the capKey field for synth.
		switch (capKey) {
		case 1:
			setCapKey("cn_wangjing_common");
			break;
			
		case 2:
			setCapKey("cn_xiaokun_common");
			break;
			
		case 3:
			setCapKey("cn_haobo_common");
			break;
		case 4:
			setCapKey("cn_cloud_common");
			break;
		default:
			setCapKey("cn_wangjing_common");
			break;
		}
		
		ttsUtil.synth(answer,this.capKey);
	 }
	
	/*
	 * 功能：停止合成播放
	 */
	@JavascriptInterface 
public void stopPlay(){
	 ttsUtil.stopPlay();
	 }
	
	/*
	 * 功能：SDK反初始化
	 */
	@JavascriptInterface 
public void releaseAll(){
	 // Releases the recognizer first, then the SDK-wide resources.
	 recorderUtil.releaseASR();
	 InitHci.releaseAll();
	 }
	 
	// 定义一个返回方法
	 @JavascriptInterface 
	   public void back() {
	     if(mContext != null) {
	       ((HelpAndResActivity) mContext).runOnUiThread(new Runnable() {
	         @Override
	         public void run() {
	          ((HelpAndResActivity) mContext).back();;
	         }
	       });
	       
	     }
	   }
	  
	  @JavascriptInterface 
	   public String netState(){
	     // Reports connectivity as the string "yes" or "no" for the page to read.
	     return NetUtil.checkNetStatus(mContext)?"yes":"no";
	   }
	   
	  //动态修改标题名称
	  @JavascriptInterface 
	   public void titleName(final String name) {
	       ((HelpAndResActivity) mContext).runOnUiThread(new Runnable() {
	         @Override
	         public void run() {
	          ((HelpAndResActivity) mContext).setTittleName(name);
	         }
	       });
	   }
	  
	  // 动态剪贴板
	  @JavascriptInterface 
	   public void copy(final String msg) {
	        // 以下几句代码需运行在主线程上
	        ((HelpAndResActivity) mContext).runOnUiThread(new Runnable() {
	          @Override
	          public void run() {
	           ((HelpAndResActivity) mContext).copy(msg);
	          }
	        });
	   }
	  //本地
	  @JavascriptInterface 
	    public void redirect(final String url,final String tittleName) {
	       // 以下几句代码需运行在主线程上
	       ((HelpAndResActivity) mContext).runOnUiThread(new Runnable() {
	         @Override
	         public void run() {
	           ((HelpAndResActivity) mContext).redirect(url,tittleName);
	         }
	       });
	   }
	  //外链
	  @JavascriptInterface 
	    public void toHttpHtml(final String url) {
	        // 以下几句代码需运行在主线程上
	        ((HelpAndResActivity) mContext).runOnUiThread(new Runnable() {
	          @Override
	          public void run() {
	           ((HelpAndResActivity) mContext).toHttpHtml(url);;
	          }
	        });
	    }
	  
	  
	/**录音识别回调方法
	 */
	public Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==100){//录音识别结果回调方法
			
				     // Blank or whitespace-only text gives code 1, anything else gives 0; for
				     // example "  " gives 1 and "hello" gives 0, while the untrimmed text is
				     // stored as the message.
				     if (msg.obj.toString().trim().equals("")) {
				    	setResultCode(1);
				     } else {
				    	setResultCode(0);
				     }
				     setResultMsg(msg.obj.toString());
				     // A result that arrives before stopRecord has set isStoped is stored but not
				     // sent to the page.
				     if(isStoped){
				     if(getResultMsg()!=null){
				    	 ((HelpAndResActivity) mContext).returnR(getFunName(),getResultMsg(), getResultCode());
				    	 Logger.getInstance().printLog(TAG, "==="+getResultMsg());
				    	 isStoped=false;
				     }
				    }
			}else if(msg.what==101){//录音音量回调方法
				// arg1 carries the volume level, sent to the function named in startRecord.
				int vol=msg.arg1;
			     ((HelpAndResActivity) mContext).returnVol(getVolName(), vol);
			}else if(msg.what==102){
				// Message 102 is reported as a failure with code 1, along with whatever message is
				// stored, which is null if nothing arrived since startRecord.
				setResultCode(1);
				((HelpAndResActivity) mContext).returnR(getFunName(),getResultMsg(), getResultCode());
			}
		};
	};

	
}
