/*
 * Lets React Native code start the AR SDK's activity and settle a JS promise from the SDK's
 * listener callbacks. altaNex saves the calling activity and promise and reads the user options.
 * It then registers this module as the SDK's static listener, fills the SDK's static parameters
 * and starts the activity, leaving the promise pending. Later the SDK either reports an error,
 * which rejects the promise, or a close click, which resolves it and for one click type first
 * opens a web page. The callbacks read the activity, promise and option fields set by altaNex, so
 * altaNex must run first.
 */
package com.fenrimex.sxbxxe.react.modules.hiAR3DGame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenrimex.sxbxxe.entity.PlatformEntity;
import com.fenrimex.sxbxxe.ui.WebViewActivity;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.altanex.app.AltaNexActivity;
import com.altanex.app.IAltaNexListener;
import com.altanex.exception.HiARSDKException;

/**
 * AR模块
 */

public class HybridAR extends ReactContextBaseJavaModule implements IAltaNexListener{
    public HybridAR(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS code reaches this module under this name.
        return "HybridAR";
    }

    private static Context context;

    /**
     * Kept so the close callback can start the web page from the activity that launched AR.
     */
    private static Activity currentActivity;

    /**
     * These are static, so each altaNex call overwrites them. The SDK callbacks always see the
     * activity, promise and options of the latest call.
     */
    private static Promise mPromise;

    /**
     * Option values from the last altaNex call, read again by hiarClickPersonalCloseAR to build
     * the web page entity.
     */
    String userid;
    String sessionToken;
    String mobile;
    String title;
    String url;

    /**
     * With no activity in front the promise is rejected. Missing option keys become empty strings.
     */
    @ReactMethod
    public void altaNex(ReadableMap options, Promise promise) {
        currentActivity = getCurrentActivity();
        context = getCurrentActivity();

        mPromise = promise;
        if (currentActivity != null) {
            userid = options.hasKey("userid") ?  options.getString("userid"):"";
            sessionToken = options.hasKey("sessionToken") ?  options.getString("sessionToken"):"";
            mobile = options.hasKey("mobile") ?  options.getString("mobile"):"";
            title = options.hasKey("title") ?  options.getString("title"):"";
            url = options.hasKey("url") ?  options.getString("url"):"";

            // The SDK reaches its callbacks through this static field, so whichever module
            // instance called altaNex last receives them; it and the parameters are set before the
            // activity is started.
            AltaNexActivity.sdkListener = this;
            // 在启动AR之前设置AppKey和AppSecret
            AltaNexActivity.sdkParams.setAppKey("app");
            AltaNexActivity.sdkParams.setAppSecret("YOUR_APP_SECRET");

            // 可选参数
            AltaNexActivity.sdkParams.setMobilePhone(mobile);// 当前登录用户的手机号码
            AltaNexActivity.sdkParams.setEnterHiAESDKFlag(2); //AR进入的模式
            AltaNexActivity.sdkParams.setUserId(userid); //用户id
            AltaNexActivity.sdkParams.setUserSessionToken(sessionToken);//token
            AltaNexActivity.sdkParams.setDebugFlag(false);//显示debug信息

            // The promise is not settled here; only a later SDK callback resolves or rejects it.
            Intent intent = new Intent(currentActivity, AltaNexActivity.class);
            currentActivity.startActivity(intent);
        } else {
            promise.reject("E_ACTIVITY_DOES_NOT_EXIST", "Activity doesn't exist");
        }
    }
    @Override
    public long onHiarGetAppTime() {
        // Integer division truncates to whole seconds, e.g. 1234567 ms gives 1234.
        long time =System.currentTimeMillis()/1000;
        return time;
    }

    @Override
    public void onHiarErrorException(HiARSDKException e) {
        // The SDK's numeric error code becomes the rejection code as text, e.g. code 5 gives "5".
        mPromise.reject(String.valueOf(e.getCode()), e);
    }

    @Override
    public void hiarClickPersonalCloseAR( int ClickType) {
        // Only click type 2 opens the web page, built from the options of the last altaNex call.
        // Other types only resolve the promise.
        if( ClickType == 2) {
            try {
                // Empty strings fill the two constructor slots this module has no value for.
                PlatformEntity platformEntity = new PlatformEntity(mobile,"",url,title,"",userid,"yes",sessionToken);
                Bundle bundle = new Bundle();
                bundle.putSerializable("platformInfo", platformEntity);
                Intent intent = new Intent(currentActivity, WebViewActivity.class);
                intent.putExtras(bundle);
                currentActivity.startActivity(intent);
                // Resolves only after the web activity has started; if building the intent or
                // starting it throws, the catch rejects instead.
                mPromise.resolve(null);
            } catch (Exception e) {
                mPromise.reject(e);
            }
        } else {
            mPromise.resolve(null);
        }
    }
}
