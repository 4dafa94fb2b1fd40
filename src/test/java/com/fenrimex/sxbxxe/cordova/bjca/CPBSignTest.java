/*
 * Runs the hand-written signature job the way an H5 page does, calling CPBSign through a
 * CordovaPage built on the CoreWebview that the main screen's React Native host creates. setUp
 * fixes the device's ANDROID_ID before MainActivity starts. Each answer is reduced by head() to
 * its success flag, keep flag and status. The sign action replies only after
 * HybridMBjcaTest.signOnScreen has drawn and confirmed a stroke on the signing screen it started.
 * After that, getEncrypt builds the datagram.
 */
package com.fenrimex.sxbxxe.cordova.bjca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.fenrimex.sxbxxe.cordova.CordovaPage;
import com.fenrimex.sxbxxe.react.modules.bjca.HybridMBjcaTest;
import com.fenrimex.sxbxxe.ui.MainActivity;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The hand-written signature job as an H5 page drives it: CPBSign through Cordova's JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class CPBSignTest {
    private MainActivity activity;
    private CordovaPage page;

    @Before
    public void setUp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the page's Cordova web view inside the main screen: the app's CoreWebview, as React Native renders it
        page = new CordovaPage((CordovaWebView) activity.mReactInstanceManager.createView(activity, "CoreWebview",
                Collections.<String, Object>singletonMap("url", CordovaPage.URL)));
    }

    /** The head of the bridge's message: S(uccess) or F(ailure), keep-callback flag, status. */
    private static String head(CordovaPage.Result result) {
        // For example, a successful reply that is not kept, with status 1, gives "S01", and a
        // failure with status 9 gives "F09".
        return (result.ok ? "S" : "F") + (result.keep ? 1 : 0) + result.status;
    }

    @Test
    public void pageInitsCopiesTheCommitmentByHandAndGetsTheDatagram() throws InterruptedException {
        assertEquals("S01", head(page.call("CPBSign", "initCA", "本人已阅读并理解保险条款", "", "", "30", "T-2", "P500A")));
        assertEquals("no signature yet", "F09", head(page.call("CPBSign", "getSignPic", 30)));

        // exec only sends the action and hands back a handle, so the test can check that no reply
        // has come yet; answered and result look the reply up later.
        String sign = page.exec("CPBSign", "sign", "", "", "", 30);
        assertFalse("the result comes when the signer confirms", page.answered(sign));
        HybridMBjcaTest.signOnScreen(shadowOf(activity).getNextStartedActivity());
        CordovaPage.Result signed = page.result(sign);
        assertEquals("S01", head(signed));
        assertTrue(signed.value, signed.value.contains("base64Img"));

        CordovaPage.Result encrypted = page.call("CPBSign", "getEncrypt", "{\"policy\":\"P500\"}", "李四", "C9");
        assertEquals("S01", head(encrypted));
        // The datagram carries a version field and does not hold the signer's name in plain text.
        assertTrue(encrypted.value, encrypted.value.contains("version") && !encrypted.value.contains("李四"));
    }

    @Test
    public void initWithABadSignatureIdLeavesNothingToSignWith() throws InterruptedException {
        // The type list "30,x" has a part that is not a number, so init fails with status 9.
        assertEquals("F09", head(page.call("CPBSign", "initCA", "本人已阅读并理解保险条款", "", "", "30,x", "T-3", "")));
        // Because the failed init left no signing state, a later sign is refused with the same
        // message HybridMBjca gives.
        assertEquals("must init first", page.call("CPBSign", "sign", "", "", "", 30).value);
    }
}
