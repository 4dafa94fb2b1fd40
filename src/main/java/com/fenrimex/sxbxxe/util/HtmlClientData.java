/*
 * Bridges a WebView's JavaScript to the app's key-value store: the annotated methods put, read,
 * remove, clear, test and list entries through SPUtils. They use the Context from the latest
 * constructor call, held in a static field shared by all instances. getMobile reads the entry
 * under "userKey" as JSON text and returns its "mobile" field.
 */
package com.fenrimex.sxbxxe.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.talsaria.util.SPUtils;

import java.util.Map;

public class HtmlClientData {

    private static String TAG = HtmlClientData.class.getSimpleName();
    private static Context mContext;

    private final String USERKEY = "userKey";

    public HtmlClientData(Context context) {
        mContext = context;
    }

    @JavascriptInterface
    public void put(String token, String obj){
        LogHelper.e(TAG, "put--->" + token);
        SPUtils.put(mContext, token, obj);
    }

    @JavascriptInterface
    public static Object get(String token){
        // Passes an empty string as the fallback value for the lookup.
        return SPUtils.get(mContext, token, "");
    }

    @JavascriptInterface
    public void remove(String token){
        LogHelper.e(TAG, "remove--->" + token);
        SPUtils.remove(mContext, token);
    }

    @JavascriptInterface
    public void clear(){
        SPUtils.clear(mContext);
    }

    @JavascriptInterface
    public Boolean contains(String token){
        return SPUtils.contains(mContext, token);
    }

    @JavascriptInterface
    public Map<String, ?> getAll(){
        return SPUtils.getAll(mContext);
    }

    public boolean containsUser(){
        return contains(USERKEY);
    }

    public String getMobile(){
        String phone = "";
        try{
            if (containsUser()){
                String userinfo = (String)get(USERKEY);
                // Any parse failure is swallowed by the catch below, leaving phone as the empty
                // string.
                phone = JSONObjectInstrumentation.init(userinfo).optString("mobile");
            }
        }catch (Exception e){}
        return phone;
    }
}
