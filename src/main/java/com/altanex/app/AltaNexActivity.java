/*
 * Runs a timed card-scanning session: it validates the static parameters, stacks a camera preview,
 * a translucent OpenGL game surface and three UI panels, then asks the server for the user's scan
 * results once the game engine reports that loading finished. Each scan runs image recognition
 * under a 20-second countdown; a found target starts the game with the first queued result, and
 * game over commits that result and shows the result panel, which offers rescan or close.
 * mHiarState records the phase; UI work is posted to the UI thread, and game-engine calls are
 * queued onto the GL thread through queueEvent. Closing cancels requests, stops the timer and asks
 * the game to exit, and the game's finalize callback reports to the listener and finishes the
 * activity.
 */
package com.altanex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasarex.camera.autofocus.AutoFocusHandler;
import com.drasarex.camera.core.CameraSurfaceView;
import com.drasarex.camera.preview.PreviewManager;
import com.drasarex.cpic.R;
import com.drasarex.game.HiAR3DGame;
import com.drasarex.game.Hiar3DGameRenderer;
import com.drasarex.game.Hiar3DGameSurfaceView;
import com.drasarex.game.IHiar3DGameEventListener;
import com.drasarex.log.AR3DLibLog;
import com.drasarex.sdk.core.HiarqMarkerInfo;
import com.drasarex.sdk.core.HiarqTargetInfo;
import com.drasarex.sdk.recognize.HiarRecognizeHandler;
import com.drasarex.sdk.recognize.IHiarRecognizeListener;
import com.altanex.datas.DataScanResult;
import com.altanex.exception.HiARSDKException;
import com.altanex.network.respose.ResposeCommitScanResult;
import com.altanex.network.respose.ResposeGetCardNum;
import com.altanex.network.respose.ResposeUserScanResult;
import com.altanex.network.utils.URLUtil;
import com.altanex.tools.CheckResources;
import com.altanex.view.ui.UILayoutScanResult;
import com.altanex.view.ui.UILayoutScanning;
import com.altanex.view.ui.UILayoutTipInfos;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as its own listener for recognition, game events, the three UI panels and the action-bar
 * back controls, so every phase change of the session passes through this one object and its
 * mHiarState field.
 */
public class AltaNexActivity extends Activity 
	implements 	IHiarRecognizeListener, 
				IHiar3DGameEventListener, 
				UILayoutScanning.OnUILayoutScanningListener,
				UILayoutTipInfos.OnUILayoutTipInfosListener,
				UILayoutScanResult.OnUILayoutScanResultListener,
				View.OnClickListener
{
	/**
	 * Static, so it must be filled before the activity starts: onCreate verifies it, and every
	 * request reads the app key, secret, mobile number and debug flag from it.
	 */
	public static AltaNexParams sdkParams = new AltaNexParams();
	/**
	 * Static callback target that receives error reports and close notifications and supplies the
	 * timestamp for each request; onCreate checks it for null before reporting errors.
	 */
	public static IAltaNexListener sdkListener;
	/**
	 * Together with mIsInitFinished this guards onResume, onPause and closeActivity, which do
	 * nothing unless both are true, so an activity that finished early in onCreate never touches
	 * views that were never built.
	 */
	private boolean mIsPreCheckOK = false;
	private boolean mIsInitFinished = false;
	private FrameLayout mLayoutUIContentRoot;
	private UILayoutScanning mUILayoutScanning;
	private UILayoutTipInfos mUILayoutTipInfos;
	private UILayoutScanResult mUILayoutScanResult;
	private FrameLayout mFrameLayout;
    private CameraSurfaceView mCameraSurfaceView;
	private HiarRecognizeHandler mHiarRecognizeHandler;
	private Hiar3DGameSurfaceView mGameSurfaceView;
    private Hiar3DGameRenderer mGameRenderer;
    /**
     * Current phase of the session; it is changed only by server replies, the recognizer, the
     * countdown, game callbacks and panel buttons, never by the lifecycle methods.
     */
    private HiARSDKState mHiarState = HiARSDKState.HiARSDKState_None;
    /**
     * Results still to be played, in server order: the head entry starts the game, and a committed
     * result is removed by its id.
     */
    private LinkedList<DataScanResult> arrayScanResultDatas = new LinkedList<DataScanResult>();
    private AsyncHttpClient mAsyncHttpClient;
    private Timer mTimerCountDown;
    /**
     * The timer ticks once per second, so the scan expires after this many ticks.
     */
    private static final int TotaolCountDown = 20;//seconds,倒计时
	/**
	 * Seconds left in the current scan; the timer task counts it down and stopCountDown resets it
	 * to the full value.
	 */
	private int mSecondsCountDown; 
	private RequestHandle mRequestHandleUserScanResult;
	/**
	 * Last card count from the server, shown by the scanning panel each time scanning restarts.
	 */
	private int cardNum = 0;
	/**
	 * 0 by default and 1 once the personal button was used; the GAME_FINALIZE callback reads it to
	 * choose what to tell the listener.
	 */
	private int mCloseHiarButtonType; 
	private RequestHandle mRequestHandleGetCardNum;
	private RequestHandle mRequestHandleCommitScanResult;

	/**
	 * Session phases; WaittingScan is the only one that onResume and onPause check, and
	 * PlayingGame is what makes onTargetFound ignore further targets.
	 */
	public enum HiARSDKState
	{
		HiARSDKState_None,
		HiARSDKState_WaittingScan,
		HiARSDKState_PlayingGame,
		HiARSDKState_ComminttingResult,
		HiARSDKState_ShowResult,
		HiARSDKState_RefreshCardNum
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// When the launch intent only brought an existing instance to the front, this new instance
		// finishes at once with RESULT_OK; both guard flags stay false, so the lifecycle methods
		// stay inert.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			// Android requires window features before any content view is set, which initView does
			// later.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			// On invalid parameters the listener gets the exception and the activity finishes; the
			// return skips all setup, leaving mIsPreCheckOK false.
			HiARSDKException exc = sdkParams.verifyInputParams();
			if (exc != null) {
				mIsPreCheckOK = false;
				if (sdkListener != null) {
					sdkListener.onHiarErrorException(exc);
				}
				setResult(Activity.RESULT_OK);
				finish();
				return;
			} else {
				// A failed resource check is reported with error code -2 and ends the activity the
				// same way as invalid parameters.
				mIsPreCheckOK = CheckResources.checkCopyDBFile(getApplicationContext());
				if (mIsPreCheckOK == false) {
					if (sdkListener != null) {
						sdkListener.onHiarErrorException(new HiARSDKException(-2, 
								"Check res db file error!"));
					}
					setResult(Activity.RESULT_OK);
					finish();
					return;
				}
			}

            // The listener is registered before initHiAR3DGame, so events the game raises after
            // initialising reach hiar3DGameCallbackMethod; the load-finish event is what starts
            // the first server request.
            HiAR3DGame.addAR3DEventListener(this);
            HiAR3DGame.initHiAR3DGame(getAssets());
			initView();
			initUILayout();
			initDatas();
			// Set only after all views and panels exist, so onResume, which runs right after
			// onCreate, is the first guarded method allowed to use them.
			mIsInitFinished = true;
		}
    }
    
    /**
     * Builds the view tree: the inflated activity layout hosts a frame that holds the camera
     * surface, the GL surface above it and the UI root on top.
     */
    private void initView() {
		LayoutInflater inflaterUIRoot = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layoutARSDK = (LinearLayout) inflaterUIRoot.inflate(R.layout.hiar_layout_activity_arsdk, null, false);
		
		ImageView imageViewActionBarBackArrow = (ImageView)layoutARSDK.findViewById(R.id.hiar_id_arsdk_iv_actionbar_backarrow);
		TextView textViewActionBarBack = (TextView) layoutARSDK.findViewById(R.id.hiar_id_arsdk_tv_actionbar_back);
		imageViewActionBarBackArrow.setOnClickListener(this); 
		textViewActionBarBack.setOnClickListener(this);

		mFrameLayout = (FrameLayout) layoutARSDK.findViewById(R.id.framelayout_arsdk);
        
		// Both handlers are added to the shared PreviewManager singleton, so camera frames reach
		// autofocus and recognition; onDestroy clears them again so a later launch does not keep
		// this activity's recognizer.
		PreviewManager.getInstance().addPreviewHandler(new AutoFocusHandler());
		// The recognizer reports found, tracked and lost targets back to this activity.
		mHiarRecognizeHandler = new HiarRecognizeHandler(this);
		PreviewManager.getInstance().addPreviewHandler(mHiarRecognizeHandler);
		mCameraSurfaceView = new CameraSurfaceView(this);
		
		//初始化3D游戏渲染
        mGameSurfaceView = new Hiar3DGameSurfaceView(this);
        // OpenGL ES 2 must be chosen before setRenderer; GLSurfaceView rejects the change once a
        // renderer is set.
        mGameSurfaceView.setEGLContextClientVersion(2);
        mGameRenderer = new Hiar3DGameRenderer(this);
        //设置透明
        mGameSurfaceView.setEGLConfigChooser (8, 8, 8, 8, 24, 0);
        mGameSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mGameSurfaceView.setRenderer(mGameRenderer);
        // Continuous mode redraws every frame, so the game animates without explicit render
        // requests.
        mGameSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        
		//将camera layout和gl layout加入framelayout中
		FrameLayout hiarFrameLayout = new FrameLayout(this);
		hiarFrameLayout.addView(mCameraSurfaceView);
		hiarFrameLayout.addView(
				mGameSurfaceView
				);
		//关键代码，如果放到上面，则gl会覆盖摄像头
		mGameSurfaceView.setZOrderMediaOverlay(true);
		FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mFrameLayout.addView(hiarFrameLayout, frameLayoutParam);

		//添加UI界面
		FrameLayout layoutUIRoot = (FrameLayout) inflaterUIRoot.inflate(R.layout.hiar_layout_ui_root, null, false);
		mLayoutUIContentRoot = (FrameLayout) layoutUIRoot.findViewById(R.id.id_uiroot_content);
		// Added after the camera stack, so the UI panels draw above both surfaces.
		mFrameLayout.addView(layoutUIRoot, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
		setContentView(layoutARSDK);
    }
    
	/**
	 * Each panel wraps its inflated layout and shows or hides itself inside the shared content
	 * root; only the scanning panel starts visible.
	 */
	private void initUILayout() {
		LayoutInflater inflaterUIRoot = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mUILayoutScanning = new UILayoutScanning(mLayoutUIContentRoot, 
				inflaterUIRoot.inflate(R.layout.hiar_layout_uicontent_scanning, null, false));
		mUILayoutScanning.setOnUILayoutScanningListener(this);
		// Stays disabled until the first server reply starts a scan.
		mUILayoutScanning.setUIEnable(false);
		mUILayoutScanning.showUILayout();
		
		mUILayoutTipInfos = new UILayoutTipInfos(mLayoutUIContentRoot, 
				inflaterUIRoot.inflate(R.layout.hiar_layout_uicontent_tipinfos, null, false));
		mUILayoutTipInfos.setOnUILayoutScanResult(this);
		
		mUILayoutScanResult = new UILayoutScanResult(mLayoutUIContentRoot, 
				inflaterUIRoot.inflate(R.layout.hiar_layout_uicontent_scanresult, null, false));
		mUILayoutScanResult.setOnUILayoutScanResult(this);
	}
    
    private void initDatas() {
    	mAsyncHttpClient = new AsyncHttpClient();
    	// 0 marks that no personal-button close has happened yet.
    	mCloseHiarButtonType = 0;
    }
    
	@Override
	public void onResume(){
		super.onResume();
		// Recognition is not restarted here directly; for an interrupted scan it restarts only
		// after the card-count refresh succeeds.
		if (mIsPreCheckOK && mIsInitFinished) {
			AR3DLibLog.d("HiAR3D=>onResume");
			mCameraSurfaceView.onResume();
			// Game-engine calls are queued onto the GL thread rather than made from the UI thread.
			mGameSurfaceView.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					HiAR3DGame.resume();
				}
			});

			// A scan interrupted by onPause lost its countdown, so the panel is disabled and the
			// scan line hidden until the refresh reply calls startScanWorkAndShowScanUI, which
			// begins a new full 20-second countdown.
			if (mHiarState == HiARSDKState.HiARSDKState_WaittingScan) {
				mHiarState = HiARSDKState.HiARSDKState_WaittingScan;
				mUILayoutScanning.setUIEnable(false);
				mUILayoutScanning.hideScanLineAnim();
				networkRequestAPI_RefreshCardNum();
			}
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		if (mIsPreCheckOK && mIsInitFinished) {
			// Stops the countdown so it cannot expire while the activity is in the background.
			if (mHiarState == HiARSDKState.HiARSDKState_WaittingScan) {
				stopCountDown();
			}
			mCameraSurfaceView.onPause();
			mGameSurfaceView.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					HiAR3DGame.pause();
				}
			});
			AR3DLibLog.d("HiAR3D=>onPause");
		}
	}
	
    @Override  
    public void onBackPressed() {
    	closeActivity();
    }
    
    /**
     * Does not finish the activity itself: after setup the only finish call is in the
     * GAME_FINALIZE callback, so closing waits for the game engine to report that it finished.
     */
    public void closeActivity() {
		if (mIsPreCheckOK && mIsInitFinished) {
			AR3DLibLog.d("HiAR3D=>closeActivity: cancelAllRequests");
			if (mAsyncHttpClient != null) {
				// Passing true also interrupts requests already running, so no reply arrives after
				// the close.
				mAsyncHttpClient.cancelAllRequests(true);
				mAsyncHttpClient = null;
			}
			
			AR3DLibLog.d("HiAR3D=>closeActivity: stopCountDown");
			stopCountDown();
			
			AR3DLibLog.d("HiAR3D=>closeActivity: set isGamePlayRunning = false");
			// These renderer flags are written from the UI thread before the exit call is queued
			// to the GL thread.
			mGameRenderer.isGamePlayClose = true;
			mGameRenderer.isGamePlayRunning = false;
			AR3DLibLog.d("HiAR3D=>closeActivity: HiAR3DGame.exit");
			mGameSurfaceView.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					HiAR3DGame.exit();
				}
			});
		}
    }
    
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// Replies and countdown ticks still pending would reach the layouts released below.
		if (mAsyncHttpClient != null) {
			mAsyncHttpClient.cancelAllRequests(true);
		}
		// Stops the countdown so no timer task runs after the panels below are released.
		stopCountDown();
		
		// Each panel is destroyed and dropped so no reference to its views outlives the activity.
		if (mUILayoutScanning != null) {
			mUILayoutScanning.destory();
			mUILayoutScanning = null;
		}
		
		if (mUILayoutTipInfos != null) {
			mUILayoutTipInfos.destory();
			mUILayoutTipInfos = null;
		}
		
		if (mUILayoutScanResult != null) {
			mUILayoutScanResult.destory();
			mUILayoutScanResult = null;
		}

		// PreviewManager and HiAR3DGame keep static state, so handlers and listeners registered by
		// this instance are removed here.
		PreviewManager.getInstance().clearAllPreviewHandler();
		HiAR3DGame.clearAllAR3DEventListener();
        AR3DLibLog.d("HiAR3D=>onDestroy: set mGameSurfaceView = null");
        mGameSurfaceView = null;
        AR3DLibLog.d("HiAR3D=>onDestroy: set mGameRenderer = null");
        mGameRenderer = null;
        AR3DLibLog.d("HiAR3D=>onDestroy: set mCameraRenderer = null");
        mGameSurfaceView = null;
        AR3DLibLog.d("HiAR3D=>onDestroy: end");
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
    
    /**
     * Both the back arrow and the back text close the activity the same way.
     */
    @Override
    public void onClick(View view) {
        int idView = view.getId();
		if (idView == R.id.hiar_id_arsdk_iv_actionbar_backarrow) {
			closeActivity();
		} else if (idView == R.id.hiar_id_arsdk_tv_actionbar_back) {
			closeActivity();
		} 
    }
    
    /*********************
     * IHiarRecognizeListener 接口实现
     *********************/
    @Override
	public void onRecognizeInitError(final String err) {
	}
	
	/**
	 * The state check makes only the first target found during a scan start a game; the state
	 * switches to PlayingGame and recognition stops before the UI work is posted, because this
	 * callback may arrive off the UI thread.
	 */
	@Override
	 public void onTargetFound(HiarqTargetInfo targetInfo, HiarqMarkerInfo markerInfo) {
    	 AR3DLibLog.e("onTargetFound");
		AR3DLibLog.e("Stop AR Recognize");
	  if (mHiarState == HiARSDKState.HiARSDKState_WaittingScan) {
		  mHiarState = HiARSDKState.HiARSDKState_PlayingGame;
		  mHiarRecognizeHandler.stopARRecognize();
		  runOnUiThread(new Runnable() {

				@Override
				public void run() {
					stopCountDown();
					mUILayoutScanning.hideScanLineAnim();
					mUILayoutScanning.hideUILayout();
					
					// With an empty queue no game starts and only the scanning panel is hidden.
					if (arrayScanResultDatas != null && arrayScanResultDatas.size() > 0) {
						// The head of the queue is the result played next; its id and type are
						// captured before the call is queued to the GL thread.
						final DataScanResult dataResult = arrayScanResultDatas.get(0);
				        mGameSurfaceView.queueEvent(new Runnable() {
				            @Override
				            public void run() {
				            	HiAR3DGame.startGame(dataResult.resultId, dataResult.resultType);
				            }
				        });
					} 
				}
		  });
	  }
	 }
	 
	@Override
	public void onTargetTracked(HiarqTargetInfo targetInfo, HiarqMarkerInfo markerInfo) {
	}
	
	@Override
	public void onTargetLost() {
	}
	
    /****************
     * IHiar3DGameEventListener接口实现
     ***************/
    @Override
	public int hiar3DGameCallbackMethod(int methodId, final int value)  {
		if (methodId == HiAR3DGame.GAME_METHOD_ID_INIT_LOAD_FINISH) { //初始化游戏成功
			runOnUiThread (new Runnable() {
				@Override
				public void run() {
					networkRequestAPI_UserScanResult();
				}
			});
		} else if (methodId == HiAR3DGame.GAME_METHOD_ID_GAME_OVER) {//扫卡成功
			runOnUiThread (new Runnable() {
				@Override
				public void run() {
					// The state changes to committing before the request starts, while the game
					// shows its result.
					mHiarState = HiARSDKState.HiARSDKState_ComminttingResult;
			        networkRequestAPI_CommitScanResult(value); //value == resultId
				}
			});
			
		} else if (methodId == HiAR3DGame.GAME_METHOD_ID_GAME_FINALIZE) {//info框退卡动画完成
			runOnUiThread (new Runnable() {
				@Override
				public void run() {
					// Type 1 means the close came from the personal button, so the listener is
					// told the enter flag. Otherwise it is told the enter flag when that is 1,
					// and 0 for any other close. The activity finishes in all cases.
					if (mCloseHiarButtonType == 1) {
						if (AltaNexActivity.sdkListener != null) {
							AltaNexActivity.sdkListener.hiarClickPersonalCloseAR(AltaNexActivity.sdkParams.getEnterHiAESDKFlag());
						}
					} else if (AltaNexActivity.sdkParams.getEnterHiAESDKFlag() == 1) {
						if (AltaNexActivity.sdkListener != null) {
							AltaNexActivity.sdkListener.hiarClickPersonalCloseAR(AltaNexActivity.sdkParams.getEnterHiAESDKFlag());
						}
					} else if (AltaNexActivity.sdkListener != null) {
						AltaNexActivity.sdkListener.hiarClickPersonalCloseAR(0);
					}
			        
			        // RESULT_OK is set in all three branches before finishing.
			        setResult(Activity.RESULT_OK);
			        finish();
				}
			});
		}
		
		return 0;
	}
	
		/*************************
		 * 网络请求
		 **************************/
	private void networkRequestAPI_UserScanResult() {
			String strAppKey = AltaNexActivity.sdkParams.getAppKey();
			String strAppSecret = AltaNexActivity.sdkParams.getAppSecret();
			long appTime = AltaNexActivity.sdkListener.onHiarGetAppTime();
			String strMobile = AltaNexActivity.sdkParams.getMobilePhone();
			HashMap<String, String> mapParamsOther = new HashMap<String, String>();
			mapParamsOther.put("mobile", strMobile);
			if (AltaNexActivity.sdkParams.isDebugFlag()) {
				mapParamsOther.put("flag", "true");
			}
	        String strURLParams = URLUtil.buildUrlParams(strAppKey, strAppSecret, appTime, mapParamsOther);
			final String strUrl = "https://rewards.example/Card/userScanResult?" + strURLParams;
			AR3DLibLog.d("====>networkRequestAPI_UserScanResult=>strUrl="+strUrl);
		mRequestHandleUserScanResult = mAsyncHttpClient.get(this, strUrl, new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						org.json.JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					String resultValue = response.toString();
					AR3DLibLog.d("networkRequestAPI_UserScanResult ReqUrl="+strUrl+"\nReqResult=onSuccess\nresultValue="+resultValue+"\n");
					// The reply is parsed on the callback's thread; only the state and panel
					// updates are posted to the UI thread.
					final ResposeUserScanResult resposeUserScanResult = ResposeUserScanResult.parseRespose(response);
				
					runOnUiThread (new Runnable() {
						
						@Override
						public void run() {
						
							// Status 1 with, for example, three results replaces the queue with
							// those three and starts a scan; status 1 with isTodayOver set or an
							// empty list, and status 5, show the today-over tip; any other status
							// shows the server message in an error dialog.
							if (resposeUserScanResult.status == 1) { //int status;//1表示正常;5表示今日扫描结束了
								cardNum = resposeUserScanResult.num;
								mUILayoutScanning.setCardNum(cardNum);

								if (resposeUserScanResult.isTodayOver || resposeUserScanResult.arrayResult.size() == 0) {
									mHiarState = HiARSDKState.HiARSDKState_ShowResult;
									showViewTipInfosTodayOver();
								} else {
									// Cleared first, so a repeated fetch replaces the queue
									// instead of appending to it.
									arrayScanResultDatas.clear();
									for(int i =0;i<resposeUserScanResult.arrayResult.size();i++) {
										DataScanResult dataResult = resposeUserScanResult.arrayResult.get(i);
										arrayScanResultDatas.add(dataResult);
									}
									startScanWorkAndShowScanUI(cardNum);
									mHiarState = HiARSDKState.HiARSDKState_WaittingScan;
								}
							} else if (resposeUserScanResult.status == 5) {
								//当扫完N条后，返回值包括是否已结束，此时提示已结束
								mHiarState = HiARSDKState.HiARSDKState_ShowResult;
								showViewTipInfosTodayOver();
							} else {
								mHiarState = HiARSDKState.HiARSDKState_ShowResult;
								showViewTipInfosDatasError(resposeUserScanResult.message);
							}
					
					}
				});
			}
				
				// Any failed request ends in the check-network tip, whose button closes the
				// activity.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, org.json.JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					
					AR3DLibLog.d("networkRequestAPI_UserScanResult ReqUrl="+strUrl+"\nReqResult=onFailure\nstatusCode="+statusCode+
							"\nresultValue="+(errorResponse  == null ? "errorResponse=null" : errorResponse.toString())+"\n");
					
					runOnUiThread (new Runnable() {
						@Override
						public void run() {
							mHiarState = HiARSDKState.HiARSDKState_ShowResult;
							showViewTipInfosCheckNetwork();
						}
					});
				}
				
			});
		}
		
	/**
	 * Used only by onResume: it fetches a fresh card count and restarts scanning with it, leaving
	 * the result queue unchanged.
	 */
	private void networkRequestAPI_RefreshCardNum() {
			String strAppKey = AltaNexActivity.sdkParams.getAppKey();
			String strAppSecret = AltaNexActivity.sdkParams.getAppSecret();
			long appTime = AltaNexActivity.sdkListener.onHiarGetAppTime();
			String strMobile = AltaNexActivity.sdkParams.getMobilePhone();
			HashMap<String, String> mapParamsOther = new HashMap<String, String>();
			mapParamsOther.put("mobile", strMobile);
			if (AltaNexActivity.sdkParams.isDebugFlag()) {
				mapParamsOther.put("flag", "true");
			}
	        String strURLParams = URLUtil.buildUrlParams(strAppKey, strAppSecret, appTime, mapParamsOther);
			final String strUrl = "https://rewards.example/Card/getNum?" + strURLParams;
			AR3DLibLog.d("====>networkRequestAPI_RefreshCardNum=>strUrl="+strUrl);
		mRequestHandleGetCardNum = mAsyncHttpClient.get(this, strUrl, new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						org.json.JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					String resultValue = response.toString();
					AR3DLibLog.d("networkRequestAPI_RefreshCardNum ReqUrl="+strUrl+"\nReqResult=onSuccess\nresultValue="+resultValue+"\n");
					final ResposeGetCardNum resposeGetCardNum = ResposeGetCardNum.parseRespose(response);
				
					runOnUiThread (new Runnable() {
						
						@Override
						public void run() {
						
							if (resposeGetCardNum.status == 1) {
								cardNum = resposeGetCardNum.num;
								startScanWorkAndShowScanUI(cardNum);
								mHiarState = HiARSDKState.HiARSDKState_WaittingScan;
							} else {
								mHiarState = HiARSDKState.HiARSDKState_ShowResult;
								showViewTipInfosDatasError(resposeGetCardNum.message);
							}
					
					}
				});
			}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, org.json.JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					
					AR3DLibLog.d("networkRequestAPI_RefreshCardNum ReqUrl="+strUrl+"\nReqResult=onFailure\nstatusCode="+statusCode+
							"\nresultValue="+(errorResponse  == null ? "errorResponse=null" : errorResponse.toString())+"\n");
					
					runOnUiThread (new Runnable() {
						@Override
						public void run() {
							mHiarState = HiARSDKState.HiARSDKState_ShowResult;
							showViewTipInfosCheckNetwork();
						}
					});
				}
			});
		}
		
	/**
	 * Reports the played result id to the server; on success that entry leaves the queue and the
	 * result panel appears.
	 */
	private void networkRequestAPI_CommitScanResult(final int usedResultId) {
			String strAppKey = AltaNexActivity.sdkParams.getAppKey();
			String strAppSecret = AltaNexActivity.sdkParams.getAppSecret();
			long appTime = AltaNexActivity.sdkListener.onHiarGetAppTime();
			String strMobile = AltaNexActivity.sdkParams.getMobilePhone();
			HashMap<String, String> mapParamsOther = new HashMap<String, String>();
			mapParamsOther.put("mobile", strMobile);
			// The id travels as a decimal string among the other query parameters.
			mapParamsOther.put("id", "" + usedResultId);
			if (AltaNexActivity.sdkParams.isDebugFlag()) {
				mapParamsOther.put("flag", "true");
			}
	        String strURLParams = URLUtil.buildUrlParams(strAppKey, strAppSecret, appTime, mapParamsOther);
			final String strUrl = "https://rewards.example/Card/updateScan?" + strURLParams;
			AR3DLibLog.d("====>networkRequestAPI_CommitScanResult=>strUrl="+strUrl);
		mRequestHandleCommitScanResult = mAsyncHttpClient.get(this, strUrl, new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						org.json.JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					String resultValue = response.toString();
					AR3DLibLog.d("networkRequestAPI_CommitScanResult ReqUrl="+strUrl+"\nReqResult=onSuccess\nresultValue="+resultValue+"\n");
					final ResposeCommitScanResult resposeCommitScanResult = ResposeCommitScanResult.parseRespose(response);
					
					runOnUiThread (new Runnable() {
						
						@Override
						public void run() {
						
							if (resposeCommitScanResult.status == 1) {
								
								// Removes the first entry whose resultId matches. With queued ids
								// 7 and 9, committing 7 leaves 9; committing 9 next empties the
								// queue, which marks the day as over. An id that matches nothing
								// leaves the queue unchanged.
								if (arrayScanResultDatas != null && arrayScanResultDatas.size() > 0) {
									DataScanResult dataResultFind = null;
									for (int i=0;i<arrayScanResultDatas.size();i++) {
										DataScanResult dataResult = arrayScanResultDatas.get(i);
										if (dataResult != null && dataResult.resultId == usedResultId) {
											dataResultFind = dataResult;
											break;
										}
									}
									
									if (dataResultFind != null) {
										arrayScanResultDatas.remove(dataResultFind);
									}
								}

								boolean isTodayAllOver = false;
								// The day counts as over if the server says so or no queued result
								// remains.
								if (resposeCommitScanResult.isTodayOver || arrayScanResultDatas.size() == 0) {
									 isTodayAllOver = true;
								}
								// The new count is stored but appears on screen only when a scan
								// restarts.
								cardNum = resposeCommitScanResult.num;
								showViewTipInfosScanResult(isTodayAllOver);
								mHiarState = HiARSDKState.HiARSDKState_ShowResult;
							
							} else {
								mHiarState = HiARSDKState.HiARSDKState_ShowResult;
								showViewTipInfosDatasError(resposeCommitScanResult.message);
							}
						}
					});
				}
				
		@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, org.json.JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					
					AR3DLibLog.d("networkRequestAPI_CommitScanResult ReqUrl="+strUrl+"\nReqResult=onFailure\nstatusCode="+statusCode+
							"\nresultValue="+(errorResponse  == null ? "errorResponse=null" : errorResponse.toString())+"\n");
					
					runOnUiThread (new Runnable() {
						@Override
						public void run() {
							mHiarState = HiARSDKState.HiARSDKState_ShowResult;
							showViewTipInfosCheckNetwork();
						}
					});
				}
				
			});
		}
		
	/**
     * UILayoutScanning.OnUILayoutScanningListener实现
     */
    @Override
	public void onUIViewScanButtonClickPersonal() {
    	mCloseHiarButtonType = 1;
		closeActivity();
	}
    
	/*****************
	 * UILayoutTipInfos.OnUILayoutTipInfosListener实现
	 ****************/
	@Override
	public void onUIViewScanResultButtonUniversal( UILayoutTipInfos.UILayoutTipInfosType tipType) {
		if (tipType == UILayoutTipInfos.UILayoutTipInfosType.UILayoutTipInfosType_TodayOver) {
			closeActivity();
		} else if (tipType == UILayoutTipInfos.UILayoutTipInfosType.UILayoutTipInfosType_CheckNetwork) {
			closeActivity();
		} else if (tipType == UILayoutTipInfos.UILayoutTipInfosType.UILayoutTipInfosType_TipScanP) {
			startScanWorkAndShowScanUI(cardNum);
			mHiarState = HiARSDKState.HiARSDKState_WaittingScan;
		}
	}
	
	/*****************
	 * UILayoutScanResult.OnUILayoutScanResultListener实现
	 ****************/
	@Override
	public void onUIViewScanResultButtonRescan(boolean isAllOver) {
		//执行退卡动画
		mGameSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
    			HiAR3DGame.sendLocelCtrl(HiAR3DGame.PLATFROM_METHOD_ID_CLICK_RESCAN, 0);
            }
        });

		if (isAllOver) {
			mUILayoutScanResult.hideUILayout();
			showViewTipInfosTodayOver();
			mHiarState = HiARSDKState.HiARSDKState_ShowResult;
		} else {
			startScanWorkAndShowScanUI(cardNum);
			mHiarState = HiARSDKState.HiARSDKState_WaittingScan;
		}
	}
	
/**
 * Hides the scanning panel and its scan line, then shows the tip panel in its check-network form;
 * the tip's button closes the activity.
 */
private void showViewTipInfosCheckNetwork() {
    	
    	mUILayoutScanning.hideScanLineAnim();
		mUILayoutScanning.hideUILayout();
		mUILayoutTipInfos.setTipInfosType(UILayoutTipInfos.UILayoutTipInfosType.UILayoutTipInfosType_CheckNetwork);
		mUILayoutTipInfos.showUILayout();

    }

    /**
     * The dialog cannot be cancelled, so its single button, which closes the activity, is the only
     * way out; a null message is replaced with a placeholder text.
     */
    private void showViewTipInfosDatasError(String message) {
    	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(message == null ? "内容空" : message)
        .setTitle("错误")
        .setCancelable(false)
        .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				closeActivity();
			}
		}).show();
    }
    
    /**
     * Same panel swap as the network tip, in its today-over form.
     */
    private void showViewTipInfosTodayOver() {
    	
    	mUILayoutScanning.hideScanLineAnim();
		mUILayoutScanning.hideUILayout();
		mUILayoutTipInfos.setTipInfosType(UILayoutTipInfos.UILayoutTipInfosType.UILayoutTipInfosType_TodayOver);
		mUILayoutTipInfos.showUILayout();
    }

    /**
     * Shown when the countdown runs out; its button restarts scanning through
     * onUIViewScanResultButtonUniversal.
     */
    private void showViewTipInfosTipScanP() {
    	mUILayoutScanning.hideScanLineAnim();
		mUILayoutScanning.hideUILayout();
		mUILayoutTipInfos.setTipInfosType(UILayoutTipInfos.UILayoutTipInfosType.UILayoutTipInfosType_TipScanP);
		mUILayoutTipInfos.showUILayout();
    }
    
    /**
     * Only the result panel changes here; the game scene keeps showing beneath it until rescan.
     */
    private void showViewTipInfosScanResult(boolean isAllOver) {
    	mUILayoutScanResult.setTodayAllOver(isAllOver);
		mUILayoutScanResult.showUILayout();
    }
    
	/**
	 * Common entry for every scan start (first fetch, card-count refresh, timeout tip and rescan):
	 * it hides the other panels, enables the scanning panel, restarts the countdown and turns
	 * recognition back on.
	 */
	private void startScanWorkAndShowScanUI(int num) {
		mUILayoutScanResult.hideUILayout();
		mUILayoutTipInfos.hideUILayout();
		mUILayoutScanning.setUIEnable(true);
		mUILayoutScanning.setCardNum(num);
		mUILayoutScanning.showScanLineAnim();
		mUILayoutScanning.showUILayout();
		
		// Cancelling any running timer first keeps only one countdown alive when scans restart
		// back to back.
		stopCountDown(); //防止交叉
		mSecondsCountDown = TotaolCountDown;
		mTimerCountDown = new Timer();
		// The first tick comes after one second and then one per second, so the twentieth tick
		// reaches zero about 20 seconds after the start.
		mTimerCountDown.schedule(new TimerTaskCountDown(), 1000, 1000);
		
		mHiarRecognizeHandler.startARRecognize();
	}
	
	/**
	 * Runs on the Timer's own background thread, which is why the tip panel change is posted with
	 * runOnUiThread.
	 */
	private class TimerTaskCountDown extends TimerTask {

		@Override
		public void run() {
			mSecondsCountDown--;
    	    // Counting from 20, the twentieth tick brings the counter to 0; only then does the
    	    // scan end.
    	    if (mSecondsCountDown == 0) {
    	    	// A TimerTask may cancel its own Timer; stopping recognition here means no target
    	    	// is accepted after the time is up.
    	    	stopCountDown();
    	    	mHiarRecognizeHandler.stopARRecognize();
				mHiarState = HiARSDKState.HiARSDKState_ShowResult;
    	    	
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						showViewTipInfosTipScanP();
					}
    	    		
    	    	});

    	    }
		}
		
	}
	/**
	 * Resets the counter to 20 even when no timer exists, so it can run from any state, including
	 * onDestroy and the timer's own last tick.
	 */
	private void stopCountDown() {
		try {
			mSecondsCountDown = TotaolCountDown;
			if (mTimerCountDown != null) {
	            mTimerCountDown.cancel();
	            mTimerCountDown = null;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
}
