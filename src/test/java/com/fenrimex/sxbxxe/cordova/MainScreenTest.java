/*
 * Builds MainActivity and creates a CoreWebview view through its React instance manager. The
 * resulting CordovaWebView is wrapped in a CordovaPage, so plugins are called from the main screen
 * instead of the revisit screen.
 */
package com.fenrimex.sxbxxe.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.fenrimex.sxbxxe.config.Constants;
import com.fenrimex.sxbxxe.ui.MainActivity;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/** A page shown inside the main screen (React Native's CoreWebview) closes the launch image. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void closeLoadingViewHidesTheLaunchImageWithoutAnswering() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The url prop is what loads the page into the created view.
        CordovaPage page = new CordovaPage((CordovaWebView) main.mReactInstanceManager.createView(main, "CoreWebview",
                Collections.<String, Object>singletonMap("url", CordovaPage.URL)));
        // The launch image is the second child of the first view under the content root.
        View launch = ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, launch.getVisibility());

        String id = page.exec("CPBDevice", "closeLoadingView");
        // The hiding is posted to the main looper, so it must run before the visibility check.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, launch.getVisibility());
        assertFalse(page.answered(id));
    }

    @Test
    public void aPageGetsTheEnvironmentThatTheAppSet() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaPage page = new CordovaPage((CordovaWebView) main.mReactInstanceManager.createView(main, "CoreWebview",
                Collections.<String, Object>singletonMap("url", CordovaPage.URL)));

        CordovaPage.Result env = page.call("AppData", "getEnvironment");
        assertTrue(env.ok);
        assertEquals(Constants.env, env.value);
        // Checking for an empty value stops the equality above from passing when both sides are
        // empty.
        assertFalse(env.value.isEmpty());
    }
}
