/*
 * Checks HybridShare.shareMessage called through the React host: with a live MainActivity it
 * starts ShareActivity, and building that screen passes share parameters to OnekeyShare, whose
 * recorded shares the test reads. With the host activity destroyed first, the call must settle
 * without starting anything.
 */
package com.fenrimex.sxbxxe.react.modules.share;

import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fenrimex.sxbxxe.react.modules.ModuleCalls;
import com.fenrimex.sxbxxe.ui.MainActivity;
import com.fenrimex.sxbxxe.ui.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HybridShareTest {

    @Test
    public void shareMessageOpensTheShareScreenWhichHandsTheTextToTheShareSdk() {
        MainActivity activity = ModuleCalls.startMain();
        // The arguments are title, text and url, in that order.
        settle(activity.mReactInstanceManager.callMethod("HybridShare", "shareMessage",
                Arrays.asList("金佑人生", "保障全家", "https://m.example/plan/44151100")));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());

        // getShares is static and grows across tests, so only the entries added after this point
        // are checked.
        int before = OnekeyShare.getShares().size();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        List<Object[]> shares = OnekeyShare.getShares().subList(before, OnekeyShare.getShares().size());
        assertEquals(2, shares.size()); // WeChat friends and moments; favourites hidden
        // Each recorded share is a pair of the platform name and its ShareParams.
        assertEquals("Wechat", shares.get(0)[0]);
        Platform.ShareParams friends = (Platform.ShareParams) shares.get(0)[1];
        assertEquals("金佑人生", friends.getTitle());
        assertEquals("保障全家", friends.getText());
        assertEquals("https://m.example/plan/44151100", friends.getUrl());
        assertEquals(Platform.SHARE_WEBPAGE, friends.getShareType());
        assertNotNull(friends.getImageData()); // no image URL: the app icon goes as the picture
        // The second share's title joins the title and text with no separator.
        assertEquals("金佑人生保障全家", ((Platform.ShareParams) shares.get(1)[1]).getTitle());
        // ShareActivity finishes once it has handed the shares over.
        assertTrue(share.isFinishing());
    }

    @Test
    public void shareMessageWithNoActivityOnScreenIsIgnored() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Once destroyed, MainActivity is no longer the module's current activity.
        controller.pause().stop().destroy();
        // the call returns without throwing
        settle(controller.get().mReactInstanceManager.callMethod("HybridShare", "shareMessage",
                Arrays.asList("金佑人生", "保障全家", "https://m.example/plan/44151100")));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
