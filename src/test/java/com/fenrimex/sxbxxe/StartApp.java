/*
 * Boots the whole app once under Robolectric and prints what it finds instead of asserting.
 * StubServer is started before MainActivity is built. The activity's React Native host is then
 * used twice: to create a CoreWebview view that is wrapped in a CordovaPage, and to call
 * HybridDevice directly. Finally the window's decor view is drawn into a bitmap and saved as a
 * PNG.
 */
package com.fenrimex.sxbxxe;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.fenrimex.sxbxxe.cordova.CordovaPage;
import com.fenrimex.sxbxxe.react.modules.ModuleCalls;
import com.fenrimex.sxbxxe.ui.MainActivity;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;

import stubs.server.StubServer;

/**
 * The start command (README): starts App and MainActivity under Robolectric with the stand-in
 * server, plays the hosts' part once (a Cordova page and a React Native call) and writes a
 * screenshot of the main screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before the host field and the decor view's size are read below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactInstanceManager host = main.mReactInstanceManager;
        System.out.println("Native modules: " + host.getNativeModuleNames());
        System.out.println("View managers: " + host.getViewManagerNames());

        // The props map's only entry is the page URL, and the cast requires the view registered as
        // CoreWebview to be a CordovaWebView.
        CordovaPage page = new CordovaPage((CordovaWebView) host.createView(main, "CoreWebview",
                Collections.<String, Object>singletonMap("url", CordovaPage.URL)));
        System.out.println("CoreWebview page, AppData.getEnvironment -> " + page.call("AppData", "getEnvironment").value);
        // settle is applied before getValue, so the printed value is the call's settled result.
        System.out.println("HybridDevice.getDeviceInfo -> "
                + ModuleCalls.settle(host.callMethod("HybridDevice", "getDeviceInfo")).getValue());

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, so the target folder must already exist
        // or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
