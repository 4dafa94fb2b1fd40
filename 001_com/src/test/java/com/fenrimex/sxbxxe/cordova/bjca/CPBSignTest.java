package com.fenrimex.sxbxxe.cordova.bjca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.fenrimex.sxbxxe.react.modules.bjca.MSignActivity;
import com.fenrimex.sxbxxe.react.views.CoreWebviewManager;
import com.fenrimex.sxbxxe.ui.MainActivity;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The hand-written signature job as an H5 page drives it: CPBSign through Cordova's JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class CPBSignTest {
    private static final String PAGE = "file:///android_asset/www/index.html";
    private MainActivity activity;
    private CordovaWebView webView;
    private CordovaChromeClient chrome;
    private int secret;
    private int callbackId;

    @Before
    public void setUp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the page's Cordova web view inside the main screen: the app's CoreWebview, as React Native renders it
        ReactApplicationContext reactContext = (ReactApplicationContext) activity.mReactInstanceManager.getCurrentReactContext();
        webView = new CoreWebviewManager().createView(new ThemedReactContext(reactContext, activity));
        webView.loadUrl(PAGE);
        chrome = (CordovaChromeClient) shadowOf(webView).getWebChromeClient();
        secret = Integer.parseInt(prompt("", "gap_init:0"));
    }

    /** cordova.js's prompt() to the native side; returns what the bridge answers. */
    private String prompt(String message, String defaultValue) {
        final String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                answer[0] = ((JsPromptResult) r).getStringResult();
            }
        });
        chrome.onJsPrompt(webView, PAGE, message, defaultValue, result);
        return answer[0];
    }

    /** cordova.exec(success, fail, "CPBSign", action, args): the bridge's answer carries the results queued so far. */
    private String exec(String action, Object... args) {
        String id = "CPBSign" + (++callbackId);
        return prompt(new JSONArray(java.util.Arrays.asList(args)).toString(),
                "gap:" + new JSONArray(java.util.Arrays.asList(secret, "CPBSign", action, id)));
    }

    private String ok() {
        return "S01 CPBSign" + callbackId + " ";
    }

    private static View find(Dialog dialog, String description) {
        ArrayList<View> views = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(views, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(description, 1, views.size());
        return views.get(0);
    }

    @Test
    public void pageInitsCopiesTheCommitmentByHandAndGetsTheDatagram() {
        assertTrue(exec("initCA", "本人已阅读并理解保险条款", "", "", "30", "T-2", "P500A").contains(ok()));
        assertTrue("no signature yet", exec("getSignPic", 30).contains("F09 CPBSign" + callbackId + " "));

        assertEquals("the result comes when the signer confirms", "", exec("sign", "", "", "", 30));
        int signCall = callbackId;
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MSignActivity.class.getName(), started.getComponent().getClassName());
        MSignActivity screen = Robolectric.buildActivity(MSignActivity.class, started).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View pad = find(dialog, "签名区");
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 200, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 320, 60, 0));
        find(dialog, "确定").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        String signed = prompt("", "gap_poll:" + secret);
        assertTrue(signed, signed.contains("S01 CPBSign" + signCall + " ") && signed.contains("base64Img"));

        String encrypted = exec("getEncrypt", "{\"policy\":\"P500\"}", "李四", "C9");
        assertTrue(encrypted, encrypted.contains(ok()) && encrypted.contains("version") && !encrypted.contains("李四"));
    }
}
