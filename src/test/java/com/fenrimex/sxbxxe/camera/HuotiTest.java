/*
 * Drives HybridHuoti.huotiCamera. The JS call starts HuotiActivity with the folder, file name and
 * validate_data. Pressing move_button starts recording a video under SDCardUtil.PHOTOS_PATH, and
 * advancing the main looper's clock lets the screen stop and finish by itself. The finished
 * screen's result goes back through CameraHost.answerWith, after which the call resolves with the
 * video's file URI or rejects with the screen's cancel or failure.
 */
package com.fenrimex.sxbxxe.camera;

import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.js;
import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.facebook.react.JsCall;
import com.fenrimex.sxbxxe.R;
import com.fenrimex.sxbxxe.react.modules.HuotiCamera.HuotiActivity;
import com.fenrimex.sxbxxe.util.SDCardUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.Map;

/** HybridHuoti.huotiCamera: the liveness screen records a video while the text to read is shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HuotiTest {
    private CameraHost host;

    @Before
    public void setUp() {
        // Each test gets a new MainActivity, so started() sees only this test's requests.
        host = new CameraHost();
    }

    @Test
    public void huotiCameraRecordsTheVideo() {
        JsCall call = host.call("HybridHuoti", "huotiCamera", options("live", "agent.mp4"));
        ShadowActivity.IntentForResult started = host.started();
        assertEquals(HuotiActivity.class.getName(), started.intent.getComponent().getClassName());
        // validate_data passes unchanged from the JS options to the started intent.
        assertEquals("3852", started.intent.getStringExtra("validate_data"));

        HuotiActivity screen = Robolectric.buildActivity(HuotiActivity.class, started.intent).setup().get();
        // Clicking move_button starts the recording, which creates the video file at once, as the
        // next assertion checks.
        screen.findViewById(R.id.move_button).performClick();
        File video = new File(SDCardUtil.PHOTOS_PATH + "live" + File.separator + "agent.mp4");
        assertTrue("recording into the file", video.isFile());
        // Robolectric's paused looper runs delayed tasks only when its clock moves, so the screen
        // can stop recording and finish only after this idleFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertTrue(screen.isFinishing());
        host.answerWith(screen, started);
        settle(call);

        // The call resolves with the same string Uri.fromFile gives for the recorded file.
        assertEquals(Uri.fromFile(video).toString(), call.getValue());
    }

    @Test
    public void cancelAndFailedStart() throws Exception {
        // cancelled while recording: rejected and the partial video deleted
        JsCall call = host.call("HybridHuoti", "huotiCamera", options("live2", "a.mp4"));
        ShadowActivity.IntentForResult started = host.started();
        HuotiActivity screen = Robolectric.buildActivity(HuotiActivity.class, started.intent).setup().get();
        screen.findViewById(R.id.move_button).performClick();
        File video = new File(SDCardUtil.PHOTOS_PATH + "live2" + File.separator + "a.mp4");
        assertTrue(video.isFile());
        // Pressing huoti_back mid-recording makes the screen's result reject the call and remove
        // the partial file.
        screen.findViewById(R.id.huoti_back).performClick();
        host.answerWith(screen, started);
        settle(call);
        assertEquals("E_CAMERA_CANCELLED", call.getRejectCode());
        assertFalse(video.exists());

        // the recording can't start (its folder is taken by a file): the screen ends with the failure only
        assertTrue(new File(SDCardUtil.PHOTOS_PATH, "blocked").createNewFile());
        call = host.call("HybridHuoti", "huotiCamera", options("blocked", "b.mp4"));
        started = host.started();
        screen = Robolectric.buildActivity(HuotiActivity.class, started.intent).setup().get();
        screen.findViewById(R.id.move_button).performClick();
        // Moves the clock past the same window as the successful case, so any delayed failure
        // report has run before the result code is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(HuotiActivity.CAMERAFAIL, shadowOf(screen).getResultCode());
        host.answerWith(screen, started);
        settle(call);
        // The CAMERAFAIL result code becomes the "Camera Fail" rejection code, not
        // E_CAMERA_CANCELLED.
        assertEquals("Camera Fail", call.getRejectCode());
        assertEquals("录像失败", call.getRejectMessage());
    }

    /**
     * Every call sends validate_data 3852, which the first test expects to find unchanged on the
     * started intent.
     */
    private static Map<String, Object> options(String folder, String fileName) {
        return js("folder", folder, "fileName", fileName, "validate_data", "3852");
    }
}
