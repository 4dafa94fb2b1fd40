package com.altanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altanex.exception.HiARSDKException;
import com.altanex.network.utils.URLUtil;
import com.drasarex.camera.core.CameraHolder;
import com.drasarex.camera.core.CameraSurfaceView;
import com.drasarex.cpic.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.ArEndpoints;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AltaNexActivityTest {

    private final List<HiARSDKException> errors = new ArrayList<>();
    private final List<Integer> personalCloses = new ArrayList<>();
    private ActivityController<AltaNexActivity> controller;
    private CameraSurfaceView preview;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private AltaNexActivity start(String appKey, String mobile) {
        AltaNexActivity.sdkListener = new IAltaNexListener() {
            public void onHiarErrorException(HiARSDKException e) { errors.add(e); }
            public long onHiarGetAppTime() { return System.currentTimeMillis() / 1000; }
            public void hiarClickPersonalCloseAR(int cardNum) { personalCloses.add(cardNum); }
        };
        AltaNexActivity.sdkParams.setAppKey(appKey);
        AltaNexActivity.sdkParams.setAppSecret("YOUR_APP_SECRET");
        AltaNexActivity.sdkParams.setMobilePhone(mobile);
        AltaNexActivity.sdkParams.setEnterHiAESDKFlag(2);
        controller = Robolectric.buildActivity(AltaNexActivity.class).setup();
        return controller.get();
    }

    /** The window takes the surface away and the screen is destroyed, as when the app leaves it. */
    @After
    public void tearDown() {
        if (preview != null)
            preview.surfaceDestroyed(preview.getHolder());
        if (controller != null)
            controller.pause().stop().destroy();
    }

    @Test
    public void scanPlaysQueuedResultAndCommitsIt() throws Exception {
        String mobile = "13800000001";
        AltaNexActivity activity = start("app", mobile);
        Camera camera = openPreview(activity);

        View cardNum = activity.findViewById(R.id.textview_scanning_cardnum);
        waitFor(() -> activity.findViewById(R.id.button_scanning_personal).isEnabled());
        assertEquals("0", ((TextView) cardNum).getText().toString());
        int first = ArEndpoints.queuedIds(mobile).get(0);

        byte[] frame = frameWithMarker(activity, camera);
        waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return activity.findViewById(R.id.button_scanresult_rescan) != null
                    && activity.findViewById(R.id.button_scanresult_rescan).isShown();
        });
        assertEquals(1, ArEndpoints.cardCount(mobile));
        assertFalse(ArEndpoints.queuedIds(mobile).contains(first));

        activity.findViewById(R.id.button_scanresult_rescan).performClick();
        assertTrue(activity.findViewById(R.id.button_scanning_personal).isShown());
        assertEquals("1", ((TextView) cardNum).getText().toString());
        activity.onBackPressed();
        waitFor(activity::isFinishing);
        assertTrue(errors.isEmpty());
        assertTrue(personalCloses.isEmpty());
    }

    @Test
    public void personalButtonClosesWithThePlatformPageAsked() throws Exception {
        AltaNexActivity activity = start("app", "13800000006");
        waitFor(() -> activity.findViewById(R.id.button_scanning_personal).isEnabled());

        activity.findViewById(R.id.button_scanning_personal).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Collections.singletonList(2), personalCloses);
    }

    @Test
    public void countdownRunOutOffersAnotherScan() throws Exception {
        AltaNexActivity activity = start("app", "13800000002");
        waitFor(() -> activity.findViewById(R.id.button_scanning_personal).isEnabled());
        // one second left of the 20 s attempt
        Field seconds = AltaNexActivity.class.getDeclaredField("mSecondsCountDown");
        seconds.setAccessible(true);
        seconds.setInt(activity, 1);
        waitFor(() -> tipShown(activity));
        assertTip(activity, R.drawable.tip_tipinfo_tipscanp, "再扫一次");

        activity.findViewById(R.id.button_tipinfos_universal).performClick();
        assertFalse(tipShown(activity));
        assertTrue(activity.findViewById(R.id.button_scanning_personal).isShown());
    }

    @Test
    public void serverFailureShowsCheckNetworkTipWhoseButtonCloses() throws Exception {
        ArEndpoints.setDown(true);
        try {
            AltaNexActivity activity = start("app", "13800000003");
            waitFor(() -> tipShown(activity));
            assertTip(activity, R.drawable.tip_tipinfo_checknetwork, "关闭");

            activity.findViewById(R.id.button_tipinfos_universal).performClick();
            waitFor(activity::isFinishing);
        } finally {
            ArEndpoints.setDown(false);
        }
    }

    @Test
    public void usedUpDayShowsTodayOverTip() throws Exception {
        String mobile = "13800000004";
        useUpToday(mobile);
        AltaNexActivity activity = start("app", mobile);
        waitFor(() -> tipShown(activity));
        assertTip(activity, R.drawable.tip_tipinfo_todayover, "关闭");
        assertFalse(activity.findViewById(R.id.button_scanning_personal).isShown());
    }

    @Test
    public void emptyAppKeyIsRefusedBeforeAnythingStarts() {
        AltaNexActivity activity = start("", "13800000005");
        assertTrue(activity.isFinishing());
        assertEquals(1, errors.size());
        assertEquals(-1, errors.get(0).getCode());
        assertTrue(ArEndpoints.queuedIds("13800000005").isEmpty());
    }

    private static boolean tipShown(AltaNexActivity activity) {
        View button = activity.findViewById(R.id.button_tipinfos_universal);
        return button != null && button.isShown();
    }

    private static void assertTip(AltaNexActivity activity, int image, String buttonText) {
        ImageView tip = activity.findViewById(R.id.imageview_tipinfos_tip);
        assertEquals(image, shadowOf(tip.getBackground()).getCreatedFromResId());
        assertEquals(buttonText, ((Button) activity.findViewById(R.id.button_tipinfos_universal)).getText().toString());
    }

    /** Commits every result the server deals the mobile today, as another session of the app would. */
    private static void useUpToday(String mobile) throws Exception {
        get("userScanResult", mobile, null);
        for (int id : ArEndpoints.queuedIds(mobile))
            get("updateScan", mobile, id);
        assertTrue(ArEndpoints.queuedIds(mobile).isEmpty());
    }

    private static void get(String action, String mobile, Integer id) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        if (id != null)
            params.put("id", "" + id);
        String query = URLUtil.buildUrlParams("app", "YOUR_APP_SECRET", System.currentTimeMillis() / 1000, params);
        HttpURLConnection conn = (HttpURLConnection) new URL("https://rewards.example/Card/" + action + "?" + query).openConnection();
        assertEquals(200, conn.getResponseCode());
        conn.getInputStream().close();
    }

    /** Drives the preview surface as the window does and returns the camera it opened. */
    private Camera openPreview(AltaNexActivity activity) {
        preview = find(activity.getWindow().getDecorView(), CameraSurfaceView.class);
        assertNotNull(preview);
        preview.surfaceCreated(preview.getHolder());
        preview.surfaceChanged(preview.getHolder(), PixelFormat.OPAQUE, 480, 800);
        return CameraHolder.instance().open();
    }

    /** An NV21 frame with the printed logo_1 marker in the middle of the picture. */
    private static byte[] frameWithMarker(AltaNexActivity activity, Camera camera) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        byte[] patch = new byte[64];
        try (InputStream in = activity.getAssets().open("reco/logo_1.db")) {
            assertEquals(64, in.read(patch));
        }
        for (int row = 0; row < 8; row++)
            System.arraycopy(patch, row * 8, frame, (size.height / 2 + row) * size.width + size.width / 2, 8);
        return frame;
    }

    private static <T> T find(View view, Class<T> type) {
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

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
