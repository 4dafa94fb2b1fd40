/*
 * Runs the hand-written signature job as React Native drives it, calling HybridMBjca through the
 * main screen's host and settling each call. initCA sets up a session that is named by ssid. sign
 * starts MSignActivity and resolves once signOnScreen draws and confirms a stroke. The confirm
 * saves the session to BusinessCacheStore in the background, and a later initCA of the same ssid
 * restores it, unless its success tag is false. getEncrypt builds the datagram, and
 * hasBufferedRecord, deleteSignByPolicy and deleteSession look at or remove the saved session.
 * signOnScreen is public so that CPBSignTest can sign the same way.
 */
package com.fenrimex.sxbxxe.react.modules.bjca;

import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.JsCall;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReadableMap;
import com.fenrimex.sxbxxe.react.modules.ModuleCalls;
import com.fenrimex.sxbxxe.ui.MainActivity;
import com.fenvavia.xinshoushu.cache.BusinessCacheStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The hand-written signature job as React Native drives it: HybridMBjca by its JS name. */
@RunWith(RobolectricTestRunner.class)
public class HybridMBjcaTest {
    private Application app;
    private MainActivity activity;
    private ReactInstanceManager host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the session key of both callers
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        activity = ModuleCalls.startMain();
        host = ModuleCalls.host(activity);
    }

    /**
     * Waits until the method has returned and its promise has settled, and fails the test if the
     * method threw.
     */
    private JsCall call(String method, Object... args) {
        return ModuleCalls.settle(host.callMethod("HybridMBjca", method, args));
    }

    /** sign: opens MSignActivity, where the signer signs by hand. */
    private JsCall signByHand(int type) {
        // This call is not settled here, because its promise resolves only after the signing
        // screen confirms.
        JsCall call = host.callMethod("HybridMBjca", "sign", js("type", type));
        final Intent[] started = new Intent[1];
        // MSignActivity may be started only after the looper runs, so the test polls for the
        // intent. The one-element array lets the lambda hand the intent out.
        ModuleCalls.until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        signOnScreen(started[0]);
        return call;
    }

    /** The started MSignActivity: the signer draws a stroke on its dialog's pad and confirms; the screen closes. */
    public static void signOnScreen(Intent started) {
        assertEquals(MSignActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started activities, so the screen is built from that intent to
        // receive the same extras.
        MSignActivity screen = Robolectric.buildActivity(MSignActivity.class, started).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View pad = find(dialog, "签名区");
        long t = SystemClock.uptimeMillis();
        // A down, a move and an up event, 20 ms apart, draw one stroke from (20,20) through
        // (80,50) to (150,30).
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 80, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 150, 30, 0));
        find(dialog, "确定").performClick();
        // Runs the work posted by the confirm, so the screen has finished before the check.
        ShadowLooper.idleMainLooper();
        assertTrue("the signing screen closes", screen.isFinishing());
    }

    private static View find(Dialog dialog, String description) {
        ArrayList<View> views = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(views, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Exactly one view must carry the description; finding none or several fails, with the
        // description as the message.
        assertEquals(description, 1, views.size());
        return views.get(0);
    }

    @Test
    public void signsBuildsTheDatagramAndDropsTheBufferedSessionByPolicy() throws Exception {
        // The ssid P100A names the session; its saved records use it as a prefix, as
        // P100A_success_tag below shows.
        JsCall init = call("initCA", js("title", "投保人张三签名", "type", "20", "tid", "T-1", "ssid", "P100A",
                "titleSpanFromOffset", "3", "titleSpanToOffset", "5"));
        assertTrue(String.valueOf(init.getRejectMessage()), init.isResolved());

        JsCall sign = signByHand(20);
        ModuleCalls.settle(sign);
        assertTrue(sign.isResolved());
        ReadableMap signed = (ReadableMap) sign.getValue();
        assertEquals("1", signed.getString("data"));
        // The image must be longer than the bare data-URL prefix, so some JPEG data was encoded.
        assertTrue(signed.getString("base64Img").length() > "data:image/jpeg;base64,".length());

        // the confirm saved the session in the background
        ModuleCalls.until(() -> BusinessCacheStore.getInstance(app).hasRecord("P100A_success_tag"));
        // a new init of the same session restores the saved signature
        assertTrue(call("initCA", js("title", "投保人张三签名", "type", "20", "ssid", "P100A")).isResolved());
        ReadableMap pic = (ReadableMap) call("getSignPic", js("type", 20)).getValue();
        assertTrue(pic.getString("base64Img").length() > "data:image/jpeg;base64,".length());

        JsCall encrypt = call("getEncrypt", js("formData", "{\"policy\":\"P100\"}", "signer", "张三", "channelId", "C1", "signCheck", "1"));
        assertTrue(String.valueOf(encrypt.getRejectMessage()), encrypt.isResolved());
        String datagram = ((ReadableMap) encrypt.getValue()).getString("data");
        // The datagram has "key" and "data" fields and does not carry the signer's name in plain
        // text.
        assertTrue(datagram, datagram.contains("\"key\"") && datagram.contains("\"data\"") && !datagram.contains("张三"));

        // hasBufferedRecord answers with the strings "true" or "false". The policy code P100 with
        // mode id A matches the session P100A saved above.
        assertEquals("true", call("hasBufferedRecord", js("policyCode", "P100")).getValue());
        assertTrue(call("deleteSignByPolicy", js("policyCode", "P100", "modeId", "A")).isResolved());
        assertEquals("false", call("hasBufferedRecord", js("policyCode", "P100")).getValue());
    }

    @Test
    public void cancellingTheSignatureDialogRejectsTheSign() {
        assertTrue(call("initCA", js("title", "投保人签名", "type", "20",
                "titleSpanFromOffset", "0", "titleSpanToOffset", "3")).isResolved());
        JsCall sign = host.callMethod("HybridMBjca", "sign", js("type", 20));
        final Intent[] started = new Intent[1];
        ModuleCalls.until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // The test builds the screen itself, as signOnScreen does, but presses cancel instead of
        // drawing.
        MSignActivity screen = Robolectric.buildActivity(MSignActivity.class, started[0]).setup().get();
        find(ShadowDialog.getLatestDialog(), "取消").performClick();
        ModuleCalls.settle(sign);
        assertTrue(screen.isFinishing());
        assertEquals("sign cancelled", sign.getRejectMessage());
    }

    @Test
    public void refusesWhatTheCodeRefuses() throws Exception {
        // myclear runs first, so the sign below meets no initialized state even though type 25
        // lies inside the allowed range.
        call("myclear");
        JsCall early = call("sign", js("type", 25));
        assertEquals("must init first", early.getRejectMessage());

        // a session whose save failed is not restored: the business starts empty
        BusinessCacheStore store = BusinessCacheStore.getInstance(app);
        // Stores a signature record for P300A but sets its success tag to false, so initCA does
        // not restore it.
        store.appendRecord("P300A_signature", new byte[]{1, 2, 3});
        store.setSuccessTag("P300A", false);
        assertTrue(call("initCA", js("title", "签名", "type", "20", "ssid", "P300A",
                "titleSpanFromOffset", "0", "titleSpanToOffset", "2")).isResolved());
        JsCall encrypt = call("getEncrypt", js("formData", "{}"));
        assertFalse(encrypt.isResolved());
        // With nothing restored there is no type-20 signature, so getEncrypt rejects with a
        // message naming data_type=20.
        assertTrue(encrypt.getRejectMessage(), encrypt.getRejectMessage().contains("data_type=20"));

        // The range is half-open: 20 is allowed and 40 is refused.
        assertEquals("type is not include [20,40)", call("sign", js("type", 40)).getRejectMessage());

        // without an ssid there is no session to delete; others stay
        assertTrue(call("initCA", js("title", "本人已阅读并理解保险条款", "type", "30")).isResolved());
        assertTrue(call("deleteSession").isResolved());
        // This init gave no ssid, so deleteSession has no session to remove and P300A's record
        // stays.
        assertTrue(store.hasRecord("P300A"));
    }
}
