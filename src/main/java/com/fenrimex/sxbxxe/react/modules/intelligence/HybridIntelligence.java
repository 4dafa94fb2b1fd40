/*
 * Gives React Native two methods that open screens of an external help library, passing user
 * fields from JS as intent extras. Both methods add an environment name looked up from
 * Constants.env in a static map. Without a current activity both calls return silently, and since
 * they take no promise JS gets no result either way.
 */
package com.fenrimex.sxbxxe.react.modules.intelligence;

import android.app.Activity;
import android.content.Intent;

import com.fenrimex.sxbxxe.config.Constants;
import com.example.hcicloud.activity.HelpAndResActivity;
import com.example.hcicloud.activity.WebviewActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

public class HybridIntelligence extends ReactContextBaseJavaModule {

    private String TAG = HybridIntelligence.class.getSimpleName();

    /**
     * Keys are Constants.env values; an env absent from the map makes get return null, so the
     * "env" extra is then null.
     */
    private static Map<String, String> hciMap =new HashMap<>();

    static {
        hciMap.put("FT","FT");
        hciMap.put("SIT","SIT");
        hciMap.put("UAT","UAT");
        // The one entry whose value differs from its key: "PRO" is passed on as "PRD".
        hciMap.put("PRO","PRD");
    }


    public HybridIntelligence(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS must use this name, which differs from the class name.
        return "HybridIntelligent";
    }


    @ReactMethod
    public void startService(ReadableMap options) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {

            // Each missing option key becomes an empty string, so every extra is always put, never
            // absent.
            String userId =  options.hasKey("userId") ?  options.getString("userId"):"";
            String telNum =  options.hasKey("telNum") ?  options.getString("telNum"):"";
            String idtype =  options.hasKey("idtype") ?  options.getString("idtype"):"";
            String name= options.hasKey("name") ?  options.getString("name"):"";
            String sex= options.hasKey("sex") ?  options.getString("sex"):"";
            String pid =  options.hasKey("pid") ?  options.getString("pid"):"";

            Intent intent = new Intent(currentActivity, HelpAndResActivity.class);
            // The value read from "userId" is stored under the extra key "useId".
            intent.putExtra("useId",userId);
            intent.putExtra("env",hciMap.get(Constants.env));
            intent.putExtra("telNum",telNum);
            intent.putExtra("idtype",idtype);
            intent.putExtra("name",name);
            intent.putExtra("sex",sex);
            intent.putExtra("pid",pid);
            currentActivity.startActivity(intent);
        }
    }


    @ReactMethod
    public void startHelpFeedback(ReadableMap options) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            String workNum = options.hasKey("workNum") ?  options.getString("workNum"):"";
            String userId =  options.hasKey("userId") ?  options.getString("userId"):"";
            String telNum =  options.hasKey("telNum") ?  options.getString("telNum"):"";
            // The key is read and passed on spelled "orign".
            String orign =  options.hasKey("orign") ?  options.getString("orign"):"";
            Intent intent = new Intent(currentActivity, WebviewActivity.class);
            intent.putExtra("workNum",workNum);
            intent.putExtra("useId",userId);
            intent.putExtra("env",hciMap.get(Constants.env));
            // The channel value is the same fixed "02" on every call; JS cannot change it.
            intent.putExtra("channel","02");
            intent.putExtra("telNum",telNum);
            intent.putExtra("orign",orign);
            currentActivity.startActivity(intent);
        }
    }

}
