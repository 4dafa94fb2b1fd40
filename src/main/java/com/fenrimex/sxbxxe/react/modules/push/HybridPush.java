/*
 * Exposes a JavaScript module named HybridPush that binds and unbinds the device with the
 * MyPushImp push service. bindPush needs a current Activity, reads an optional userId and waits
 * one minute before binding, using a Handler. unBindPush acts at once on the application context.
 */
package com.fenrimex.sxbxxe.react.modules.push;

import android.app.Activity;
import android.os.Handler;

import com.example.mysdk.MyPushImp;
import com.example.mysdk.requestBean.bindBean;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class HybridPush extends ReactContextBaseJavaModule {

    public HybridPush(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "HybridPush";
    }

    @ReactMethod
    public void bindPush(ReadableMap options) {
        // With no attached Activity the call does nothing; the captured Activity is passed to the
        // delayed runnable.
        final Activity currentActivity = getCurrentActivity();

        if (currentActivity != null) {
            // A missing userId key becomes an empty string rather than an error.
            String id = options.hasKey("userId")?options.getString("userId"):"";
            try {
                final String userId = id;
                Handler restartHandler = new Handler();
                // 1000 * 60 ms is 60000 ms, so the bind runs one minute later on the looper of the
                // thread that made this call.
                restartHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyPushImp.getInstance(currentActivity).bindPush(new bindBean(), userId);
                    }
                }, 1000 * 60);
            } catch (Exception e) {}
        }
    }

    @ReactMethod
    public void unBindPush() {
        // Uses the application context, so unbinding works even when no Activity is attached.
        MyPushImp.getInstance(getReactApplicationContext()).unBind();
    }
}
