/*
 * Drives HybridCamera's methods through CameraHost's React Native host. They cover photo capture
 * by the system camera (cameraMessage, cameraAction) or by AutonymCameraActivity when a reminder
 * is given, watermarking, zip upload of a photo folder to StubServer, deletion, and the
 * full-screen viewer. Photos are solid-colour JPEGs written by CameraHost. lightPixels counts
 * pixels lighter than the DARK fill, which is how the watermark test tells drawn text from
 * background. Within a test the steps run in order because CameraHost.started() hands out started
 * activities one at a time. File existence under SDCardUtil.PHOTOS_PATH marks what the module
 * created or deleted.
 */
package com.fenrimex.sxbxxe.camera;

import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.js;
import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.JsCall;
import com.facebook.react.bridge.ReadableMap;
import com.fenrimex.sxbxxe.R;
import com.fenrimex.sxbxxe.react.modules.camera.AutonymCameraActivity;
import com.fenrimex.sxbxxe.react.modules.camera.HybridCamera;
import com.fenrimex.sxbxxe.ui.TouchImageViewActivity;
import com.fenrimex.sxbxxe.util.SDCardUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import stubs.server.CameraEndpoints;
import stubs.server.StubServer;

/** HybridCamera's jobs through the main screen's React Native host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HybridCameraTest {
    /**
     * The red channel, 0x20, sits below lightPixels' 0x40 threshold, so an untouched photo counts
     * zero with margin for JPEG compression error.
     */
    private static final int DARK = Color.rgb(0x20, 0x30, 0x50);
    private CameraHost host;

    @Before
    public void setUp() throws Exception {
        // The server is started for every test because uploadAction and uploadPictureZip post to
        // it.
        StubServer.start();
        host = new CameraHost();
    }

    @Test
    public void cameraMessageSavesThePhotoAndResolvesItsUri() {
        JsCall call = host.call("HybridCamera", "cameraMessage", Arrays.asList("visit1", "front"));
        ShadowActivity.IntentForResult camera = host.started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Checks that the result will come back under HybridCamera.CAMERA, the code that answer()
        // hands back to the main screen.
        assertEquals(HybridCamera.CAMERA, camera.requestCode);
        CameraHost.takePicture(camera.intent, 480, 360, DARK);
        // This is the camera's own temporary file. The module must save the photo as
        // folder/fileName.jpg and delete this one.
        File temp = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());

        host.answer(camera, Activity.RESULT_OK, null);
        settle(call);

        // fileName "front" gains a .jpg extension inside the visit1 folder.
        File saved = new File(SDCardUtil.PHOTOS_PATH + "visit1" + File.separator + "front.jpg");
        assertTrue(call.isResolved());
        assertEquals(Uri.fromFile(saved).toString(), call.getValue());
        Bitmap photo = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(photo);
        // No light pixels over the full height, so cameraMessage draws no watermark.
        assertEquals(0, lightPixels(photo, 0, photo.getHeight()));
        assertFalse("the camera's own file is deleted", temp.exists());
    }

    @Test
    public void cameraActionDrawsTheWatermark() {
        JsCall call = host.call("HybridCamera", "cameraAction",
                js("folder", "visit2", "fileName", "house", "waterMark", "仅供投保使用 2026-12-17"));
        ShadowActivity.IntentForResult camera = host.started();
        CameraHost.takePicture(camera.intent, 480, 360, DARK);
        host.answer(camera, Activity.RESULT_OK, null);
        settle(call);

        Bitmap photo = BitmapFactory.decodeFile(Uri.parse((String) call.getValue()).getPath());
        int h = photo.getHeight();
        // For a 360-row photo this band is rows 310 to 339, and more than 20 of its pixels must be
        // lighter than DARK.
        assertTrue("text in the bottom band", lightPixels(photo, h - 50, h - 20) > 20);
        // The upper half must be untouched, which keeps the text to the bottom of the photo.
        assertEquals("nothing above it", 0, lightPixels(photo, 0, h / 2));
    }

    @Test
    public void cameraActionWithReminderUsesTheCustomCamera() {
        JsCall call = host.call("HybridCamera", "cameraAction",
                js("folder", "visit3", "fileName", "signing", "reminder", "请拍摄客户签字"));
        ShadowActivity.IntentForResult custom = host.started();
        // A reminder switches cameraAction from the system camera to AutonymCameraActivity.
        assertEquals(AutonymCameraActivity.class.getName(), custom.intent.getComponent().getClassName());
        assertEquals("cameraAction", custom.intent.getStringExtra("cameraType"));

        AutonymCameraActivity screen = Robolectric.buildActivity(AutonymCameraActivity.class, custom.intent).setup().get();
        assertEquals("请拍摄客户签字", ((TextView) screen.findViewById(R.id.autonym_reminder)).getText().toString());
        // the picture the custom camera takes, in the file it was given
        CameraHost.writeJpeg(new File(custom.intent.getStringExtra("tempPath")), 400, 300, DARK);
        // answer is used with no data rather than answerWith, because this screen never finished.
        // The call still resolves because the file at tempPath exists.
        host.answer(custom, Activity.RESULT_OK, null);
        settle(call);

        assertTrue(call.isResolved());
        assertTrue(new File(Uri.parse((String) call.getValue()).getPath()).isFile());
    }

    @Test
    public void cancelAndFailureOfBothCameras() {
        // system camera cancelled
        JsCall call = host.call("HybridCamera", "cameraMessage", Arrays.asList("visit4", "a"));
        // RESULT_CANCELED from the system camera rejects with E_CAMERA_CANCELLED.
        host.answer(host.started(), Activity.RESULT_CANCELED, null);
        settle(call);
        assertEquals("E_CAMERA_CANCELLED", call.getRejectCode());

        // the system camera answers without having written a picture
        call = host.call("HybridCamera", "cameraMessage", Arrays.asList("visit7", "front"));
        // RESULT_OK with no file at EXTRA_OUTPUT is treated as a storage failure, not a cancel.
        host.answer(host.started(), Activity.RESULT_OK, null);
        settle(call);
        assertEquals("Camera Fail", call.getRejectCode());
        assertEquals("存储失败", call.getRejectMessage());

        // the custom camera's shutter gets no picture data from the device
        Map<String, Object> options = js("folder", "visit4", "fileName", "b", "reminder", "请拍摄");
        call = host.call("HybridCamera", "cameraAction", options);
        ShadowActivity.IntentForResult custom = host.started();
        AutonymCameraActivity screen = Robolectric.buildActivity(AutonymCameraActivity.class, custom.intent).setup().get();
        screen.findViewById(R.id.autonym_shutter).performClick();
        // The screen finishes within performClick, before any looper idle.
        assertTrue(screen.isFinishing());
        host.answerWith(screen, custom);
        settle(call);
        assertEquals("Camera Fail", call.getRejectCode());
        assertEquals("拍照失败", call.getRejectMessage());

        // the custom camera's cancel button
        options.put("type", "other");
        call = host.call("HybridCamera", "autonymCamera", options);
        custom = host.started();
        screen = Robolectric.buildActivity(AutonymCameraActivity.class, custom.intent).setup().get();
        // The cancel button finishes the screen with a result that answerWith turns into
        // E_CAMERA_CANCELLED.
        screen.findViewById(R.id.autonym_cancel).performClick();
        host.answerWith(screen, custom);
        settle(call);
        assertEquals("E_CAMERA_CANCELLED", call.getRejectCode());

        // no activity on screen
        host.controller.pause().stop().destroy();
        call = host.call("HybridCamera", "autonymCamera", options);
        settle(call);
        assertEquals("E_ACTIVITY_DOES_NOT_EXIST", call.getRejectCode());
    }

    @Test
    public void uploadActionZipsTheFolderAndResolvesTheReply() throws Exception {
        // Gives the telephony service a device ID; uploadRejections below runs without one and
        // gets the server's device-code error.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        File folder = photoFolder("upload1");
        CameraHost.writeJpeg(new File(folder, "a.jpg"), 200, 100, DARK);
        CameraHost.writeJpeg(new File(folder, "b.jpg"), 100, 200, Color.GRAY);
        // This empty non-photo file sits beside the two JPEGs, and the reply's fileCount of "2"
        // counts only the photos.
        assertTrue(new File(folder, "notes.txt").createNewFile());

        JsCall call = host.call("HybridCamera", "uploadAction",
                js("folder", "upload1", "policyNo", "P2026001", "uploadUrl", CameraHost.SERVER + "/camera/upload"));
        settle(call);

        // The reject message is the assertion text, so a failure shows why the upload was refused.
        assertTrue(call.getRejectMessage(), call.isResolved());
        ReadableMap reply = (ReadableMap) call.getValue();
        assertEquals("上传解压成功!", reply.getString("errorMsg"));
        assertEquals("P2026001", reply.getString("policyNo"));
        assertEquals("2", reply.getString("fileCount"));
        File received = CameraEndpoints.uploaded("P2026001");
        assertNotNull(BitmapFactory.decodeFile(new File(received, "a.jpg").getPath()));
        assertNotNull(BitmapFactory.decodeFile(new File(received, "b.jpg").getPath()));
        // Success removes the source folder and the zip named after policyNo in PHOTOS_PATH.
        assertFalse("the folder is deleted after the upload", folder.exists());
        assertFalse("so is the zip", new File(SDCardUtil.PHOTOS_PATH + "P2026001.zip").exists());
    }

    @Test
    public void uploadRejections() throws Exception {
        // no device code: the server names snCode, and the promise is rejected once
        File folder = photoFolder("upload2");
        CameraHost.writeJpeg(new File(folder, "a.jpg"), 100, 100, DARK);
        JsCall call = host.call("HybridCamera", "uploadPictureZip",
                Arrays.asList("upload2", "P2026002", CameraHost.SERVER + "/camera/upload"));
        settle(call);
        // The server's refusal arrives as code 1006 with its own message, and the photos are left
        // in place.
        assertEquals("1006", call.getRejectCode());
        assertEquals("请允许手机获取设备信息权限", call.getRejectMessage());
        assertTrue("nothing deleted", new File(folder, "a.jpg").isFile());

        // the server is not there
        call = host.call("HybridCamera", "uploadPictureZip",
                Arrays.asList("upload2", "P2026002", CameraHost.SERVER + "/camera/none"));
        settle(call);
        // An unknown path on the server gives the same code 1006 but a different message.
        assertEquals("1006", call.getRejectCode());
        assertEquals("照片上传失败", call.getRejectMessage());

        // nothing to upload
        call = host.call("HybridCamera", "uploadPictureZip",
                Arrays.asList("empty", "P2026003", CameraHost.SERVER + "/camera/upload"));
        settle(call);
        // No folder named "empty" is ever created, so there is nothing to zip.
        assertEquals("No file to upload", call.getRejectMessage());

        // a photo that cannot be zipped: nothing is uploaded and the photos stay
        folder = photoFolder("upload3");
        CameraHost.writeJpeg(new File(folder, "a.jpg"), 100, 100, DARK);
        // An empty b.jpg beside a real photo makes zipping fail.
        assertTrue(new File(folder, "b.jpg").createNewFile());
        call = host.call("HybridCamera", "uploadPictureZip",
                Arrays.asList("upload3", "P2026004", CameraHost.SERVER + "/camera/upload"));
        settle(call);
        assertEquals("照片压缩失败", call.getRejectMessage());
        // CameraEndpoints.uploaded gives null for a policyNo the server never received.
        assertNull("nothing uploaded", CameraEndpoints.uploaded("P2026004"));
        assertTrue(new File(folder, "a.jpg").isFile() && new File(folder, "b.jpg").isFile());
    }

    @Test
    public void deleteActionDeletesThePhoto() throws Exception {
        File photo = new File(photoFolder("visit5"), "x.jpg");
        CameraHost.writeJpeg(photo, 10, 10, DARK);
        JsCall call = host.call("HybridCamera", "deleteAction", js("filePath", Uri.fromFile(photo).toString()));
        settle(call);
        assertEquals("delete ok", call.getValue());
        assertFalse(photo.exists());
    }

    @Test
    public void getCameraPictureViewShowsThePhoto() {
        File photo = new File(photoFolder("visit6"), "y.jpg");
        CameraHost.writeJpeg(photo, 60, 40, DARK);
        // No promise is awaited here; the effect checked is the viewer that is started without a
        // result.
        host.call("HybridCamera", "getCameraPictureView", js("filePath", Uri.fromFile(photo).toString()));

        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(TouchImageViewActivity.class.getName(), started.getComponent().getClassName());
        TouchImageViewActivity viewer = Robolectric.buildActivity(TouchImageViewActivity.class, started).setup().get();
        ImageView image = (ImageView) viewer.findViewById(R.id.iv_image);
        // An intrinsic width of 60 matches the written photo, so the viewer shows it at its own
        // size.
        assertEquals(60, image.getDrawable().getIntrinsicWidth());
        // Tapping the image closes the viewer.
        image.performClick();
        assertTrue(viewer.isFinishing());
    }

    private static File photoFolder(String name) {
        File folder = new File(SDCardUtil.PHOTOS_PATH, name);
        // The result of mkdirs is ignored because the folder may already exist; it also creates
        // PHOTOS_PATH if needed.
        folder.mkdirs();
        return folder;
    }

    /** Pixels clearly lighter than the dark photo (the watermark's white at alpha 64). */
    private static int lightPixels(Bitmap photo, int fromY, int toY) {
        int count = 0;
        // The row range is clamped to the bitmap and toY is exclusive. On a 30-row photo,
        // lightPixels(photo, h - 50, h - 20) scans rows 0 to 9.
        for (int y = Math.max(0, fromY); y < Math.min(photo.getHeight(), toY); y++) {
            for (int x = 0; x < photo.getWidth(); x++) {
                // Only red is checked. White at alpha 64 over red 0x20 gives about 32 + 223 * 64 /
                // 255 ≈ 88 (0x58), which is well above 0x40.
                if (Color.red(photo.getPixel(x, y)) > 0x40) {
                    count++;
                }
            }
        }
        return count;
    }
}
