/*
 * Runs once when the process starts. It keeps the application Context in a static field and fills
 * the shared fields of C. It passes those values and Constants.env to Plugins, then sets up
 * logging and starts the push SDK.
 */
package com.fenrimex.sxbxxe;

import android.app.Application;
import android.content.Context;

import com.example.mysdk.MyPushImp;
import com.example.mysdk.utils.LogUtil;
import com.fenrimex.sxbxxe.config.Constants;
import com.fenrimex.sxbxxe.util.SDCardUtil;

import belletec.frame.init.C;
import belletec.plugins.Plugins;

/**
 * The application: performs the start-up duties that the modules and plugins rely on.
 */
public class App extends Application {
	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		SDCardUtil.init(this);
		C.context = context;
		C.asset = getAssets();
		// A private preferences file named after the package, which is also handed to Plugins
		// below.
		C.systemSpf = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		Plugins.initApplication(context);
		Plugins.initPath(context);
		Plugins.initSharedPreferences(C.systemSpf);
		Plugins.initEnvironment(Constants.env);
		LogUtil.init(this);
		MyPushImp.getInstance(this).initPush();
	}
}
