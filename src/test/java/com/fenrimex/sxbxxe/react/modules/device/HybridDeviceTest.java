/*
 * Calls HybridDevice's methods by their JS names through MainActivity's React Native host and
 * checks what each one opens, sends or answers. These include device info, the version check and
 * update download against the stub CordovaEndpoints server, pages opened by turnToPlatform, the
 * launch image, the icon badge, restarting the app, and the code the managing app hands over
 * through ObvaNexAppService. setUp starts the stub server and keeps the activity controller, so
 * the last test can destroy the screen and check that nothing is opened without one.
 */
package com.fenrimex.sxbxxe.react.modules.device;

import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.js;
import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.returned;
import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.settle;
import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.JsCall;
import com.facebook.react.bridge.ReadableMap;
import com.fenrimex.sxbxxe.config.Constants;
import com.fenrimex.sxbxxe.ui.MainActivity;
import com.fenrimex.sxbxxe.ui.WebViewActivity;
import com.fenrimex.sxbxxe.util.SDCardUtil;
import com.obvanex.tpysx.IturnToChildAppService;
import com.obvanex.tpysx.ObvaNexAppService;
import com.synovik.stepcount.PortalActivity;
import com.synovik.stepcount.PortalActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import stubs.server.CordovaEndpoints;
import stubs.server.StubServer;

/** HybridDevice's methods, called by their JS names through MainActivity's React Native host. */
@RunWith(RobolectricTestRunner.class)
public class HybridDeviceTest {
    /**
     * Kept so that one test can take MainActivity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** Calls NativeModules.HybridDevice[method](args) and waits until it has returned (and settled, for a promise). */
    private JsCall call(String method, Object... args) {
        JsCall call = main.mReactInstanceManager.callMethod("HybridDevice", method, args);
        // getDeviceInfo, checkVersion and mamToBxxe answer by promise at once, so they are
        // settled. The other methods are only awaited until they return, because their answers
        // come later or not at all; turnToPlatform, for example, resolves only when the page
        // closes.
        return method.matches("getDeviceInfo|checkVersion|mamToBxxe") ? settle(call) : returned(call);
    }

    @Test
    public void getDeviceInfoGivesTheDeviceAndAppFields() {
        ReadableMap info = (ReadableMap) call("getDeviceInfo").getValue();
        assertEquals("Android", info.getString("platform"));
        assertEquals("1.0", info.getString("appVersion"));
        assertEquals(Constants.env, info.getString("env"));
        assertEquals(android.os.Build.VERSION.RELEASE, info.getString("version"));
        assertEquals(android.os.Build.MODEL, info.getString("model"));
    }

    @Test
    public void newerVersionIsOfferedDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ISO-8859-1 turns each character into one byte, so the file begins with the ZIP signature
        // bytes 'P', 'K', 3, 4.
        byte[] apk = "PK\3\4 newer build of this app".getBytes(StandardCharsets.ISO_8859_1);
        // Publishes version 2, with the notes "bug fixes", for this package at the stub server.
        CordovaEndpoints.publish(app.getPackageName(), 2, "bug fixes", apk);
        ReadableMap offer = (ReadableMap) call("checkVersion").getValue();
        // Every field of the offer comes back as a string.
        assertEquals("true", offer.getString("update"));
        assertEquals("2", offer.getString("version"));
        assertEquals("bug fixes", offer.getString("update_context"));

        // Android's archive parser reads the package and signer of the downloaded file (Robolectric cannot parse one)
        Signature ours = new Signature(new byte[]{1, 2, 3, 4});
        // The installed app and the downloaded archive are both given the same signature, so the
        // signer check passes.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{ours};
        String file = SDCardUtil.SXTBWEB_ROOT_PATH + "cpbxxe.apk";
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{ours};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(new File(file).getAbsolutePath(), archive);

        call("updateSysVersion", offer.getString("url"));
        // A progress dialog stays up while the download runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The download finishes off the main thread, so the test polls with peek, which leaves the
        // intent in place for getNextStartedActivity.
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(file).getAbsolutePath(), install.getData().getPath());
        // The saved file must hold exactly the published bytes.
        assertTrue(Arrays.equals(apk, Files.readAllBytes(new File(file).toPath())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // signed by someone else: no installer
        archive.signatures = new Signature[]{new Signature(new byte[]{9, 9})};
        call("updateSysVersion", offer.getString("url"));
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // With a signer that differs, the dialog closes but no install intent is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void badUpdateRepliesRejectWith1002() {
        // mam_server is a static field, so its old value is put back in finally for the other
        // tests.
        String server = Constants.mam_server;
        try {
            Constants.mam_server = "https://mam.example/echo";      // a reply without "result"
            JsCall noResult = call("checkVersion");
            // A reply without "result" rejects with the code "1002", and so does the failing
            // server below.
            assertEquals("1002", noResult.getRejectCode());
            Constants.mam_server = "https://mam.example/echo/500";  // a failing server
            assertEquals("1002", call("checkVersion").getRejectCode());
        } finally {
            Constants.mam_server = server;
        }
    }

    @Test
    public void platformPageResolvesWithEmptyObjectWhenClosed() {
        // turnToPlatform opens WebViewActivity and leaves the promise pending until the page's
        // close button finishes it; the promise then resolves with "{}".
        JsCall call = call("turnToPlatform", js("url", "https://app.example/h5/index.html", "title", "H5", "showBack", "yes"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(call.isSettled());

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        page.findViewById(com.fenrimex.sxbxxe.R.id.close).performClick();
        assertTrue(page.isFinishing());
        assertEquals("{}", call.getValue());
    }

    @Test
    public void jkpUrlOpensThePortalWhoseShareGoesToTheShareSdk() throws Exception {
        // A URL with targetSystem=jkp opens PortalActivity instead. It passes userid and the full
        // URL as addr, and istest as the opposite of Constants.isPro().
        call("turnToPlatform", js("url", "https://app.example/run/index.html?targetSystem=jkp", "userid", "U3001",
                "mobile", "13800000000"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PortalActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("U3001", intent.getStringExtra("userid"));
        assertEquals("https://app.example/run/index.html?targetSystem=jkp", intent.getStringExtra("addr"));
        assertEquals(!Constants.isPro(), intent.getBooleanExtra("istest", true));

        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, intent).setup().get();
        // Counts the shares made so far, then waits for a new one; element 1 of each share holds
        // its ShareParams.
        int before = OnekeyShare.getShares().size();
        PortalActivityTest.js(portal, "shareMessage", "Run with me", "5 km today", "https://app.example/share", "");
        until(() -> OnekeyShare.getShares().size() > before);
        Object[] share = OnekeyShare.getShares().get(before);
        assertEquals("https://app.example/share", ((Platform.ShareParams) share[1]).getUrl());
    }

    @Test
    public void launchImageHidesRestartReopensAndBadgeGoesToTheLauncher() {
        ViewGroup root = main.findViewById(android.R.id.content);
        // The launch image is the second child of the first child of the content root.
        View launch = ((ViewGroup) root.getChildAt(0)).getChildAt(1);
        call("launchImageHide");
        // Moves the main looper's clock on by one second, so any posted or delayed hiding runs
        // before the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, launch.getVisibility());

        Application app = RuntimeEnvironment.getApplication();
        // Registers a home activity and a receiver for both badge-update actions, so the badge
        // code finds a launcher to address.
        ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, homeFilter);
        ComponentName badgeReceiver = new ComponentName("com.example.launcher", "com.example.launcher.Badges");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(badgeReceiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(badgeReceiver, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(badgeReceiver, new IntentFilter("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE"));
        call("setApplicationIconBadgeNumber", "5");
        Intent badge = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // The last broadcast that carries badge_count is the one checked.
            if (sent.hasExtra("badge_count")) badge = sent;
        }
        // The JS string "5" arrives as the int 5, together with MainActivity's class name.
        assertEquals(5, badge.getIntExtra("badge_count", 0));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));

        call("restartApp");
        assertTrue(main.isFinishing());
        // restartApp finishes the screen and starts an intent that equals its launch intent under
        // filterEquals, which compares action, data, type, component and categories but not
        // extras.
        assertTrue(main.getIntent().filterEquals(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void codeHandedOverByTheManagingAppIsReadDecryptedAndDeletedOnce() throws Exception {
        Intent bind = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), ObvaNexAppService.class));
        ObvaNexAppService service = Robolectric.buildService(ObvaNexAppService.class, bind).create().get();
        // The test binds the service directly and hands the encrypted code to obvaNexApps through
        // the binder's interface.
        IBinder binder = service.onBind(bind);
        IturnToChildAppService.Stub.asInterface(binder).obvaNexApps(encrypt("agent=A1001;token=t0k", "YOUR_DECRYPT_KEY"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The service starts MainActivity from outside any activity, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertEquals("agent=A1001;token=t0k", call("mamToBxxe").getValue());
        // A handed-over code is read once; the second read gets an empty string.
        assertEquals("", call("mamToBxxe").getValue());

        // a code made with another key is not read
        IturnToChildAppService.Stub.asInterface(binder).obvaNexApps(encrypt("agent=A1001", "another key"));
        assertEquals("", call("mamToBxxe").getValue());
    }

    @Test
    public void withNoCurrentActivityNothingIsOpened() {
        // Destroying the screen leaves no current activity. The calls below then start nothing,
        // show no dialog and leave the turnToPlatform promise unsettled.
        controller.pause().stop().destroy();
        JsCall call = call("turnToPlatform", js("url", "https://app.example/h5/index.html"));
        call("updateSysVersion", "https://mam.example/easesdk/download/none.apk");
        call("restartApp");
        assertFalse(call.isSettled());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** What the managing app does with the shared key before handing the code over. */
    private static String encrypt(String text, String key) throws Exception {
        // The AES-128 key is the first 16 bytes of the SHA-256 digest of the key's UTF-8 bytes.
        // The result is encoded in standard Base64, with padding and without line breaks.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
        return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
