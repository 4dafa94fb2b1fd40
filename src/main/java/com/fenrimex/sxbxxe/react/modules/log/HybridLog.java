/*
 * Lets JS code write a log message through LogHelper.e, always tagged "react-native" with true as
 * the third argument; JS reaches the module under the name in LOG_REPORTER.
 */
package com.fenrimex.sxbxxe.react.modules.log;

import com.fenrimex.sxbxxe.util.LogHelper;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class HybridLog extends ReactContextBaseJavaModule {

    public static final String LOG_REPORTER = "HybridLog";

    public HybridLog(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void write(String log){
        LogHelper.e("react-native",log,true);
    }

    @Override
    public String getName() {
        return LOG_REPORTER;
    }


}
