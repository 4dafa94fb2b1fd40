/*
 * Builds MainActivity under Robolectric and checks what startup leaves behind: the static context,
 * the load flag, the registered native modules and the single view manager. It also checks that
 * the launch image covers the React content until mUIHandle handles MSG_HIDE_LAUNCH.
 */
package com.fenrimex.sxbxxe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsReactNativeUnderTheLaunchImageAndHidesItOnMessage1010() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, MainActivity.mContext);
        assertTrue(MainActivity.isRnLoadOk);
        // every module and the view manager of AppReactPackage is reachable from JS by its name
        assertEquals(Arrays.asList("HybridDevice", "HybridShare", "HybridCamera", "HybridSqlite", "HybridLog",
                "HybridOcr", "HybridMBjca", "HybridAsrTts", "HybridPush", "HybridFile", "HybridModalAlert",
                "HybridQRCode", "HybridIntelligent", "RNSensorsAnalyticsModule", "HybridHeadPortrait", "HybridAR",
                "HybridHuoti"), activity.mReactInstanceManager.getNativeModuleNames());
        assertEquals(Arrays.asList("CoreWebview"), activity.mReactInstanceManager.getViewManagerNames());
        ViewGroup root = activity.findViewById(android.R.id.content);
        // The launch image is the second child of the content root's first child, so it is drawn
        // above the React view.
        View launch = ((ViewGroup) root.getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, launch.getVisibility());

        // Posting the hide message with a 1000 ms delay, then advancing the clock 999 ms and then
        // 1 ms, shows that the image is hidden exactly when the message runs and not before.
        MainActivity.mUIHandle.sendEmptyMessageDelayed(MainActivity.MSG_HIDE_LAUNCH, 1000);
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, launch.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, launch.getVisibility());
    }
}
