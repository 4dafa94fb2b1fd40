/*
 * Drives HybridHeadPortrait.headPortrait through CameraHost. The JS call starts the system camera,
 * and CameraHost.takePicture writes the photo to the intent's EXTRA_OUTPUT file. An OK result
 * makes the main screen start HeadPortroitActivity with that path as tempPath, and that crop
 * screen's confirm button uploads to StubServer's avatar endpoint. Steps must run in this order
 * because CameraHost.started() takes the next activity started for a result. The second test
 * checks three things: another module's camera result leaves the avatar call pending, a cancel
 * rejects it, and a refused upload keeps the crop screen open.
 */
package com.fenrimex.sxbxxe.camera;

import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.js;
import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.settle;
import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.react.JsCall;
import com.fenrimex.sxbxxe.R;
import com.fenrimex.sxbxxe.react.modules.headPortrait.HeadPortroitActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import stubs.server.CameraEndpoints;
import stubs.server.StubServer;

/** HybridHeadPortrait.headPortrait: camera, crop screen, avatar upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadPortraitTest {
    /**
     * A new CameraHost per test, so each test has its own MainActivity and an empty queue of
     * started activities.
     */
    private CameraHost host;

    @Before
    public void setUp() throws Exception {
        // The server is started before the host, so the avatar uploads in both tests have an
        // endpoint.
        StubServer.start();
        host = new CameraHost();
    }

    @Test
    public void headPortraitUploadsTheCroppedPhoto() throws Exception {
        JsCall call = host.call("HybridHeadPortrait", "headPortrait", avatarOptions("agent-007"));
        ShadowActivity.IntentForResult camera = host.started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The source is 640x480, so the square result checked at the end shows that the crop
        // really changed the shape.
        CameraHost.takePicture(camera.intent, 640, 480, 0xFF336699);
        // The path is kept to check that the crop intent carries exactly this file as tempPath,
        // and that the file is gone at the end.
        String photo = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The data intent is null, as from a camera that writes to EXTRA_OUTPUT; the next started
        // activity must still carry the photo's path.
        host.answer(camera, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = host.started();
        assertEquals(HeadPortroitActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(photo, crop.intent.getStringExtra("tempPath"));
        // The crop screen is built from the very intent the main screen started, so it receives
        // the same tempPath extra.
        HeadPortroitActivity screen = Robolectric.buildActivity(HeadPortroitActivity.class, crop.intent).setup().get();
        // Lets work already posted to the main looper run before confirm is clicked.
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.make_sure).performClick();
        // The test polls for the screen to finish rather than asserting right after the click.
        awaitFinish(screen);
        // Hands the crop screen's own result code and intent back to the main screen under the
        // crop request code, as Android would.
        host.answerWith(screen, crop);
        settle(call);

        // The promise resolves with a JSON string that carries status, the echoed businessParam
        // and the name the server stored the file under.
        JSONObject reply = new JSONObject((String) call.getValue());
        assertTrue(reply.getBoolean("status"));
        assertEquals("agent-007", reply.getString("businessParam"));
        File kept = CameraEndpoints.avatar(reply.getString("fileName"));
        // This is integer division: a 43,500-byte file gives 42 and passes, while 44,032 bytes
        // gives 43 and fails.
        assertTrue("at most 42 KB", kept.length() / 1024 <= 42);
        Bitmap avatar = BitmapFactory.decodeFile(kept.getPath());
        assertEquals("square crop", avatar.getWidth(), avatar.getHeight());
        assertFalse("the camera's photo is deleted", new File(photo).exists());
    }

    @Test
    public void cancelsAndRefusedUpload() throws Exception {
        JsCall avatar = host.call("HybridHeadPortrait", "headPortrait", avatarOptions("agent-008"));
        ShadowActivity.IntentForResult avatarCamera = host.started();
        CameraHost.takePicture(avatarCamera.intent, 320, 240, 0xFF336699);
        String photo = ((Uri) avatarCamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();

        // another module's camera is cancelled: the avatar stays pending
        JsCall other = host.call("HybridCamera", "cameraMessage", Arrays.asList("x", "y"));
        // started() now yields the HybridCamera request, because the avatar's camera request was
        // already taken above. Only that call may react to this result.
        host.answer(host.started(), Activity.RESULT_CANCELED, null);
        settle(other);
        assertFalse(avatar.isSettled());

        // the avatar's own camera is cancelled: rejected, photo deleted
        host.answer(avatarCamera, Activity.RESULT_CANCELED, null);
        // The avatar's own cancel settles it as a rejection and also removes the photo the camera
        // wrote.
        settle(avatar);
        assertEquals("E_CAMERA_CANCELLED", avatar.getRejectCode());
        assertFalse(new File(photo).exists());

        // the server refuses the upload (no businessParam): the screen stays, confirm disabled
        avatar = host.call("HybridHeadPortrait", "headPortrait", avatarOptions(""));
        ShadowActivity.IntentForResult camera = host.started();
        CameraHost.takePicture(camera.intent, 320, 240, 0xFF336699);
        String refused = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        host.answer(camera, Activity.RESULT_OK, null);
        // The crop screen is built straight from the next started intent; its extras were already
        // checked in the first test.
        HeadPortroitActivity screen = Robolectric.buildActivity(HeadPortroitActivity.class, host.started().intent).setup().get();
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.make_sure).performClick();
        // Waiting on the file is the only signal here that the refused upload has completed,
        // because the screen neither finishes nor settles the call.
        until(() -> !new File(refused).exists(), Duration.ofMillis(200)); // the photo is deleted
        // After a refusal the user stays on the crop screen with confirm disabled, and the JS
        // promise is never settled.
        assertFalse(screen.findViewById(R.id.make_sure).isEnabled());
        assertFalse(screen.isFinishing());
        assertFalse(avatar.isSettled());
    }

    /**
     * Builds the JS options: the avatar endpoint on StubServer's port, a JPEG mime type, and the
     * businessParam whose emptiness makes the server refuse.
     */
    private static Map<String, Object> avatarOptions(String businessParam) {
        return js("url", CameraHost.SERVER + "/camera/avatar", "mimeType", "image/jpeg", "businessParam", businessParam);
    }

    /**
     * Fails if the screen has not called finish within 200 ms, and requires a result intent so
     * answerWith has data to hand back.
     */
    private static void awaitFinish(Activity screen) {
        until(screen::isFinishing, Duration.ofMillis(200));
        assertNotNull(shadowOf(screen).getResultIntent());
    }
}
