/*
 * Opens WebviewActivity from JavaScript through the React Native module named HybridAsrTts,
 * passing the caller's options as intent extras together with an environment code and a fixed
 * channel value. A static map, filled once when the class loads, turns Constants.env into the code
 * sent as the env extra.
 */
package com.fenrimex.sxbxxe.react.modules.hcicloud;

import android.app.Activity;
import android.content.Intent;

import com.fenrimex.sxbxxe.config.Constants;
import com.example.hcicloud.activity.WebviewActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Java and JavaScript tranform
 */

public class HybridAsrTts extends ReactContextBaseJavaModule {
    private String TAG = HybridAsrTts.class.getSimpleName();
    /**
     * Maps the value of Constants.env to the env extra; FT, SIT and UAT map to themselves, PRO
     * maps to PRD, and any other value yields null.
     */
    private static Map<String, String> hciMap = new HashMap<String, String>();

    static {
        hciMap.put("FT", "FT");
        hciMap.put("SIT", "SIT");
        hciMap.put("UAT", "UAT");
        hciMap.put("PRO", "PRD");
    }

    public HybridAsrTts(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "HybridAsrTts";
    }

    @ReactMethod
    public void presentAsrView(ReadableMap options) {
        Activity currentActivity = getCurrentActivity();
        // Without a foreground activity there is nothing to start WebviewActivity from, so the
        // call returns without launching anything.
        if (currentActivity != null) {
            // Options that are absent stay as empty strings, so every extra below is always put.
            String workNum = "", userId = "", telNum = "", orign = "";
            if (options.hasKey("workNum")) {
                workNum = options.getString("workNum");
            }
            if (options.hasKey("userId")) {
                userId = options.getString("userId");
            }
            if (options.hasKey("telNum")) {
                telNum = options.getString("telNum");
            }
            if (options.hasKey("orign")) {
                orign = options.getString("orign");
            }
            Intent intent = new Intent(currentActivity, WebviewActivity.class);
            intent.putExtra("workNum", workNum);
            // The userId option travels under the extra key useId.
            intent.putExtra("useId", userId);
            intent.putExtra("env", hciMap.get(Constants.env));
            intent.putExtra("channel", "sourceType09");
            intent.putExtra("telNum", telNum);
            intent.putExtra("orign", orign);
            currentActivity.startActivity(intent);
        }
    }

}
