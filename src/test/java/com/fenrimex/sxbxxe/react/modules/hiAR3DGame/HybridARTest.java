/*
 * Drives the AR card-scanning screen end to end: a JS call to HybridAR.altaNex makes MainActivity
 * start AltaNexActivity. The test captures that start intent and wraps it in an
 * ActivityController, so each test decides when the screen is created. StubServer, started once
 * for the class, answers the card endpoints that ArEndpoints inspects through queued result ids,
 * card counts and a down switch. The tests feed camera frames, set the countdown field by
 * reflection, and read tip images and button labels to check what the screen shows. tearDown
 * releases the preview surface before it destroys the screen, and shared switches such as the down
 * flag and the static game listener list are reset in finally blocks.
 */
package com.fenrimex.sxbxxe.react.modules.hiAR3DGame;

import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.js;
import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.settle;
import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altanex.app.AltaNexActivity;
import com.altanex.network.utils.URLUtil;
import com.altanex.view.scan.scannerview.ScannerAnimView;
import com.altanex.view.scan.scannerview.ScannerLineView;
import com.drasarex.camera.core.CameraHolder;
import com.drasarex.camera.core.CameraSurfaceView;
import com.drasarex.cpic.R;
import com.drasarex.game.HiAR3DGame;
import com.drasarex.game.IHiar3DGameEventListener;
import com.facebook.react.JsCall;
import com.fenrimex.sxbxxe.entity.PlatformEntity;
import com.fenrimex.sxbxxe.react.modules.ModuleCalls;
import com.fenrimex.sxbxxe.ui.MainActivity;
import com.fenrimex.sxbxxe.ui.WebViewActivity;
import com.loopj.android.http.RequestHandle;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.ArEndpoints;
import stubs.server.StubServer;

/** The AR scan-and-play job: JS calls HybridAR.altaNex, which opens AltaNexActivity. */
@RunWith(RobolectricTestRunner.class)
public class HybridARTest {

    /**
     * The host activity: its React instance manager receives the JS calls, and its next started
     * activity is inspected.
     */
    private MainActivity main;
    /**
     * Set by altaNex and cleared by a test that destroys the screen itself, so tearDown does not
     * destroy it twice.
     */
    private ActivityController<AltaNexActivity> controller;
    /**
     * Set only by openPreview, so tearDown releases a surface only in tests that opened one.
     */
    private CameraSurfaceView preview;

    /**
     * Starting the server once per class keeps the card endpoints' state for every test in the
     * class; the tests key their data by mobile number.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void startApp() {
        main = ModuleCalls.startMain();
    }

    /** JS: HybridAR.altaNex({userid, sessionToken, mobile, title, url}); the screen it starts goes to controller, not yet created. */
    private JsCall altaNex(String mobile) throws Exception {
        // The promise settles only when the AR screen closes, so this waits just for the method to
        // return; tests that check the outcome call settle later.
        JsCall call = ModuleCalls.returned(main.mReactInstanceManager.callMethod("HybridAR", "altaNex", js("userid", "u1001",
                "sessionToken", "token-1001", "mobile", mobile, "title", "我的卡片", "url", "https://platform.example/cards")));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AltaNexActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is built but not created, so a caller can change state such as the app
        // key before running setup.
        controller = Robolectric.buildActivity(AltaNexActivity.class, intent);
        return call;
    }

    private AltaNexActivity open(String mobile) throws Exception {
        altaNex(mobile);
        // setup runs create, start and resume, then returns the live screen.
        return controller.setup().get();
    }

    /** The window takes the surface away and the screen is destroyed, as when the app leaves it. */
    @After
    public void tearDown() {
        // Destroys the preview surface first, so the camera preview stops before the screen's own
        // teardown runs.
        if (preview != null)
            preview.surfaceDestroyed(preview.getHolder());
        // controller is null when a test has already destroyed the screen itself.
        if (controller != null)
            controller.pause().stop().destroy();
    }

    @Test
    public void scanPlaysQueuedResultCommitsItAndClosesOnBack() throws Exception {
        String mobile = "13800000001";
        AltaNexActivity activity = open(mobile);
        Camera camera = openPreview(activity);

        TextView cardNum = activity.findViewById(R.id.textview_scanning_cardnum);
        // Waits for the screen to finish starting, which enables the personal button, before the
        // test reads the initial card count of zero.
        until(() -> activity.findViewById(R.id.button_scanning_personal).isEnabled());
        assertEquals("0", cardNum.getText().toString());
        // The server deals results from a per-mobile queue; the first queued id is the one this
        // scan should commit.
        int first = ArEndpoints.queuedIds(mobile).get(0);

        byte[] frame = frameWithMarker(activity, camera);
        // Each poll feeds the same marker frame to the preview callback until recognition shows
        // the result view's rescan button.
        until(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            View rescan = activity.findViewById(R.id.button_scanresult_rescan);
            return rescan != null && rescan.isShown();
        });
        // Showing the result commits it: the mobile now owns one card, and that id has left the
        // queue.
        assertEquals(1, ArEndpoints.cardCount(mobile));
        assertFalse(ArEndpoints.queuedIds(mobile).contains(first));

        activity.findViewById(R.id.button_scanresult_rescan).performClick();
        // Rescan returns to the scanning view, and the card count now reads one.
        assertTrue(activity.findViewById(R.id.button_scanning_personal).isShown());
        assertEquals("1", cardNum.getText().toString());
        activity.onBackPressed();
        until(activity::isFinishing);
        // Back closes the screen without opening the platform page.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void personalButtonClosesIntoThePlatformPage() throws Exception {
        JsCall call = altaNex("13800000006");
        AltaNexActivity activity = controller.setup().get();
        until(() -> activity.findViewById(R.id.button_scanning_personal).isEnabled());

        // The personal button finishes the screen and resolves the JS promise; MainActivity then
        // opens WebViewActivity with a PlatformEntity that carries the call's mobile and url.
        activity.findViewById(R.id.button_scanning_personal).performClick();
        settle(call);
        assertTrue(activity.isFinishing());
        assertTrue(call.isResolved());
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        PlatformEntity platform = (PlatformEntity) page.getSerializableExtra("platformInfo");
        assertEquals("13800000006", platform.getMobile());
        assertEquals("https://platform.example/cards", platform.getUrl());
    }

    @Test
    public void closingWithBackResolvesAndNoActivityRejects() throws Exception {
        JsCall call = altaNex("13800000007");
        AltaNexActivity activity = controller.setup().get();
        until(() -> activity.findViewById(R.id.button_scanning_personal).isEnabled());
        // Back closes the screen and resolves the promise, and no platform page opens.
        activity.onBackPressed();
        settle(call);
        assertTrue(call.isResolved());
        assertNull(shadowOf(main).getNextStartedActivity());

        // no activity on screen
        ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class).setup();
        // Once the host is destroyed the module has no current activity, so altaNex rejects with
        // E_ACTIVITY_DOES_NOT_EXIST.
        gone.pause().stop().destroy();
        call = settle(gone.get().mReactInstanceManager.callMethod("HybridAR", "altaNex", js("mobile", "13800000007")));
        assertEquals("E_ACTIVITY_DOES_NOT_EXIST", call.getRejectCode());
    }

    /** Destroyed while its first request waits on the server, the screen gets no late reply into its released layouts. */
    @Test
    public void replyComingAfterTheScreenIsDestroyedIsDropped() throws Exception {
        altaNex("13800000008");
        RequestHandle request;
        synchronized (ArEndpoints.class) { // the server answers only once the screen is gone
            AltaNexActivity activity = controller.setup().get();
            // Reads the screen's private request handle by reflection to find the request still
            // waiting on the server.
            Field handle = AltaNexActivity.class.getDeclaredField("mRequestHandleUserScanResult");
            handle.setAccessible(true);
            until(() -> handle.get(activity) != null); // sent once the game has started
            request = (RequestHandle) handle.get(activity);
            // Destroying the screen must cancel the pending request; controller is set to null so
            // tearDown skips it.
            controller.pause().stop().destroy();
            controller = null;
        }
        assertTrue(request.isCancelled());
        // Keeps the test running for a second after the lock is released, so a late reply can
        // arrive while the destroyed screen is still being observed.
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);
    }

    /** Hidden and shown again at once, each scan animation goes on with one worker, not two. */
    @Test
    public void scanAnimationsShownAgainKeepOneWorker() throws Exception {
        AltaNexActivity activity = open("13800000008");
        until(() -> activity.findViewById(R.id.button_scanning_personal).isEnabled());
        ScannerLineView line = activity.findViewById(R.id.scanning_view_scanline);
        // Adds a second animated scanner view beside the scan line, so both animation classes run
        // at the same time.
        ScannerAnimView rings = new ScannerAnimView(activity);
        ((ViewGroup) line.getParent()).addView(rings);
        try {
            // The view is hidden and shown again before the sleep, then both views are toggled
            // once more; no toggle may leave a second worker thread.
            rings.setVisibility(View.INVISIBLE);
            rings.setVisibility(View.VISIBLE);
            // Gives the worker threads time to start or stop before they are counted.
            Thread.sleep(100);
            for (View view : new View[]{line, rings}) {
                view.setVisibility(View.INVISIBLE);
                view.setVisibility(View.VISIBLE);
            }
            Thread.sleep(100);
            assertEquals(1, workers(ScannerLineView.class));
            assertEquals(1, workers(ScannerAnimView.class));
        } finally {
            // Hides the added view again whatever the assertions found.
            rings.setVisibility(View.GONE);
        }
    }

    @Test
    public void gameListenerLeavingDuringAnEventDoesNotHideItFromTheNext() {
        int[] seen = new int[1];
        // The first listener removes itself while the event is being delivered.
        HiAR3DGame.addAR3DEventListener(new IHiar3DGameEventListener() {
            @Override
            public int hiar3DGameCallbackMethod(int methodId, int value) {
                HiAR3DGame.removeAR3DEventListener(this);
                return 0;
            }
        });
        HiAR3DGame.addAR3DEventListener((methodId, value) -> seen[0] = value);
        try {
            // If removal during delivery skipped the next listener, seen would stay 0; reading 7
            // proves the second listener ran.
            HiAR3DGame.callbackMethod(HiAR3DGame.GAME_METHOD_ID_GAME_OVER, 7);
            assertEquals(7, seen[0]);
        } finally {
            // The listener list is static, so it is emptied for later tests.
            HiAR3DGame.clearAllAR3DEventListener();
        }
    }

    @Test
    public void emptyAppKeyIsRefusedBeforeAnythingStarts() throws Exception {
        JsCall call = altaNex("13800000005");
        // The key is set after altaNex but before setup, so the screen reads the empty key when it
        // is created.
        AltaNexActivity.sdkParams.setAppKey("");
        AltaNexActivity activity = controller.setup().get();
        assertTrue(activity.isFinishing());
        settle(call);
        // The refusal rejects with code "-1", and no results were dealt to this mobile's queue.
        assertEquals("-1", call.getRejectCode());
        assertTrue(ArEndpoints.queuedIds("13800000005").isEmpty());
    }

    @Test
    public void countdownRunOutOffersAnotherScan() throws Exception {
        AltaNexActivity activity = open("13800000002");
        until(() -> activity.findViewById(R.id.button_scanning_personal).isEnabled());
        // one second left of the 20 s attempt
        Field seconds = AltaNexActivity.class.getDeclaredField("mSecondsCountDown");
        seconds.setAccessible(true);
        // Sets the remaining seconds to 1, so the next tick ends the attempt without waiting out
        // the full countdown.
        seconds.setInt(activity, 1);
        until(() -> tipShown(activity));
        // When time runs out, the tip offers another scan, and its button returns to scanning.
        assertTip(activity, R.drawable.tip_tipinfo_tipscanp, "再扫一次");

        activity.findViewById(R.id.button_tipinfos_universal).performClick();
        assertFalse(tipShown(activity));
        assertTrue(activity.findViewById(R.id.button_scanning_personal).isShown());
    }

    @Test
    public void serverFailureShowsCheckNetworkTipWhoseButtonCloses() throws Exception {
        // With the endpoints down, the screen's request fails and the check-network tip appears;
        // its button closes the screen.
        ArEndpoints.setDown(true);
        try {
            AltaNexActivity activity = open("13800000003");
            until(() -> tipShown(activity));
            assertTip(activity, R.drawable.tip_tipinfo_checknetwork, "关闭");

            activity.findViewById(R.id.button_tipinfos_universal).performClick();
            until(activity::isFinishing);
        } finally {
            // Restored in finally so later tests can reach the server again.
            ArEndpoints.setDown(false);
        }
    }

    @Test
    public void usedUpDayShowsTodayOverTip() throws Exception {
        String mobile = "13800000004";
        // Commits every queued result first, so the day is spent before the screen opens.
        useUpToday(mobile);
        AltaNexActivity activity = open(mobile);
        until(() -> tipShown(activity));
        assertTip(activity, R.drawable.tip_tipinfo_todayover, "关闭");
        // With the day used up, the scanning button stays hidden behind the tip.
        assertFalse(activity.findViewById(R.id.button_scanning_personal).isShown());
    }

    /** Live threads running the given view's worker loop. */
    private static int workers(Class<?> view) {
        // Counts a thread once if any frame on its stack is the view class's run method; the break
        // stops a recursive or nested run from counting twice.
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(view.getName()) && frame.getMethodName().equals("run")) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    private static boolean tipShown(AltaNexActivity activity) {
        // findViewById returns null before the tip layout exists, and that case counts as no tip
        // shown.
        View button = activity.findViewById(R.id.button_tipinfos_universal);
        return button != null && button.isShown();
    }

    private static void assertTip(AltaNexActivity activity, int image, String buttonText) {
        ImageView tip = activity.findViewById(R.id.imageview_tipinfos_tip);
        // Compares the resource id the tip background was created from, which identifies the tip
        // image on screen.
        assertEquals(image, shadowOf(tip.getBackground()).getCreatedFromResId());
        assertEquals(buttonText, ((Button) activity.findViewById(R.id.button_tipinfos_universal)).getText().toString());
    }

    /** Commits every result the server deals the mobile today, as another session of the app would. */
    private static void useUpToday(String mobile) throws Exception {
        get("userScanResult", mobile, null);
        // The userScanResult call fills the mobile's queue, and each queued id is then committed
        // with updateScan.
        for (int id : ArEndpoints.queuedIds(mobile))
            get("updateScan", mobile, id);
        assertTrue(ArEndpoints.queuedIds(mobile).isEmpty());
    }

    private static void get(String action, String mobile, Integer id) throws Exception {
        // Sends the mobile and, for updateScan, the id; URLUtil.buildUrlParams builds the query
        // from them, the app name, a key and the current Unix time in seconds.
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        if (id != null)
            params.put("id", "" + id);
        String query = URLUtil.buildUrlParams("app", "YOUR_APP_SECRET", System.currentTimeMillis() / 1000, params);
        HttpURLConnection conn = (HttpURLConnection) new URL("https://rewards.example/Card/" + action + "?" + query).openConnection();
        // Any status other than 200 fails the helper, and the body is discarded.
        assertEquals(200, conn.getResponseCode());
        conn.getInputStream().close();
    }

    /** Drives the preview surface as the window does and returns the camera it opened. */
    private Camera openPreview(AltaNexActivity activity) {
        // Finds the preview by type anywhere in the decor view tree.
        preview = find(activity.getWindow().getDecorView(), CameraSurfaceView.class);
        assertNotNull(preview);
        // The surface callbacks receive a 480 by 800 size here, and the camera returned is the one
        // CameraHolder holds open.
        preview.surfaceCreated(preview.getHolder());
        preview.surfaceChanged(preview.getHolder(), PixelFormat.OPAQUE, 480, 800);
        return CameraHolder.instance().open();
    }

    /** An NV21 frame with the printed logo_1 marker in the middle of the picture. */
    private static byte[] frameWithMarker(AltaNexActivity activity, Camera camera) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 stores a full-size luminance plane followed by half as many chroma bytes, so a 640
        // by 480 preview needs 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // The first 64 bytes of the marker database become an 8 by 8 block of luminance values.
        byte[] patch = new byte[64];
        try (InputStream in = activity.getAssets().open("reco/logo_1.db")) {
            assertEquals(64, in.read(patch));
        }
        for (int row = 0; row < 8; row++)
            System.arraycopy(patch, row * 8, frame, (size.height / 2 + row) * size.width + size.width / 2, 8);
        return frame;
    }

    private static <T> T find(View view, Class<T> type) {
        // A depth-first search that checks the view itself before its children and returns the
        // first match, or null if none is found.
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
