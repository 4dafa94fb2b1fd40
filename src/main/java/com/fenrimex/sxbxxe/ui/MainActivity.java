/*
 * Hosts the React Native app "sxbxxe" from the bundled index.android.bundle under a full-screen
 * launch image, and serves as the CordovaInterface for the Cordova pages embedded in it. onCreate
 * must run first, because it sets the static mContext and mUIHandle that other code uses; a
 * MSG_HIDE_LAUNCH message sent to mUIHandle later removes the launch image. Lifecycle, back,
 * new-intent and activity-result events are forwarded to the ReactInstanceManager. Activity
 * results go first to the single Cordova plugin that registered for them.
 */
package com.fenrimex.sxbxxe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.react.common.LifecycleState;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.fenrimex.sxbxxe.db.modules.PushMessage;
import com.fenrimex.sxbxxe.R;
import com.fenrimex.sxbxxe.react.AppReactPackage;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The main screen: hosts React Native under a launch image, and is the Cordova host of the
 * H5 pages shown inside it.
 */
public class MainActivity extends Activity implements DefaultHardwareBackBtnHandler, CordovaInterface {
	/** Message that hides the launch image. */
	public static final int MSG_HIDE_LAUNCH = 1010;

	public static Handler mUIHandle;
	/**
	 * True only if a React context existed right after startup; onDestroy resets it.
	 */
	public static boolean isRnLoadOk = false;
	public static Context mContext;

	public ReactInstanceManager mReactInstanceManager;
	private ReactRootView mReactRootView;
	private View launchView;
	/**
	 * Holds at most one plugin, so a later registration replaces the earlier one.
	 */
	private CordovaPlugin activityResultCallback;
	/**
	 * Shared with Cordova plugins through getThreadPool and shut down together with the screen.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mUIHandle = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_HIDE_LAUNCH) {
					hideStartLoadingView();
				}
			}
		};

		mReactRootView = new ReactRootView(this);
		mReactInstanceManager = ReactInstanceManager.builder()
				.setApplication(getApplication())
				.setBundleAssetName("index.android.bundle")
				.setJSMainModuleName("index.android")
				.addPackage(new AppReactPackage())
				.setUseDeveloperSupport(false)
				.setInitialLifecycleState(LifecycleState.RESUMED)
				.build();
		mReactRootView.startReactApplication(mReactInstanceManager, "sxbxxe", null);
		// If the React context is not ready when startReactApplication returns, stored push
		// messages are not delivered from here.
		isRnLoadOk = mReactInstanceManager.getCurrentReactContext() != null;
		if (isRnLoadOk) {
			sendStoredPushMessages();
		}

		FrameLayout root = new FrameLayout(this);
		root.addView(mReactRootView);
		ImageView launch = new ImageView(this);
		launch.setScaleType(ImageView.ScaleType.CENTER_CROP);
		launch.setImageResource(R.drawable.launch_image);
		launchView = launch;
		// Added after the React view, so the FrameLayout draws it on top until it is hidden.
		root.addView(launchView);
		setContentView(root);
	}

	/** Hands JS the push messages that MyReceiver stored while React Native was not up. */
	private void sendStoredPushMessages() {
		// Each stored message becomes one "pushServer" event to JS, in the order that takeAll
		// returns them.
		for (String message : PushMessage.getInstance(this).takeAll()) {
			mReactInstanceManager.getCurrentReactContext()
					.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("pushServer", message);
		}
	}

	/** Hides the launch image shown over React Native at start. */
	public void hideStartLoadingView() {
		if (launchView != null) {
			launchView.setVisibility(View.GONE);
		}
	}

	@Override
	public void invokeDefaultOnBackPressed() {
		// React Native calls this when JS does not handle back, which gives the default Activity
		// behaviour.
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mReactInstanceManager.onHostResume(this, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mReactInstanceManager.onHostPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mReactInstanceManager.onHostDestroy(this);
		isRnLoadOk = false;
		// Tasks already running may finish, but no new ones are accepted.
		threadPool.shutdown();
	}

	@Override
	public void onBackPressed() {
		// Back goes to JS first; see invokeDefaultOnBackPressed.
		mReactInstanceManager.onBackPressed();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mReactInstanceManager.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CordovaPlugin callback = activityResultCallback;
		// Cleared before the call, so one registration gets one result, and a plugin that
		// registers again inside its callback keeps that new registration.
		activityResultCallback = null;
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, data);
		}
		mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
	}

	// ---- CordovaInterface, for the pages shown inside this screen ----

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		activityResultCallback = command;
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		activityResultCallback = plugin;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		if ("exit".equals(id)) {
			// Only the "exit" message has an effect, and every call returns null.
			finish();
		}
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}
}
