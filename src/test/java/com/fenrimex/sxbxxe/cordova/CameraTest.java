/*
 * Runs the CPBCamera plugin's cameraAction from a page in the revisit screen. The tests press
 * buttons on the dialog the plugin shows, then feed Robolectric activity results back in place of
 * a camera or picker app. The first test writes a real JPEG to the capture intent's output URI and
 * checks what the page gets back. The second covers a refused path, the cancel button and a
 * cancelled chooser. Calls that show the dialog are started with exec and read later with result,
 * because the answer only comes after the button press and the activity result.
 */
package com.fenrimex.sxbxxe.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import belletec.plugins.Plugins;

import com.fenrimex.sxbxxe.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {


    @Test
    public void takenPictureComesBackScaledTurnedAndSaved() throws Exception {
        CordovaPage page = CordovaPage.inRevisitScreen();
        Activity activity = (Activity) page.webView.getContext();
        String id = page.exec("CPBCamera", "cameraAction", "policy/P1", "front");
        // The dialog cameraAction just showed is the latest one, so its take-photo button is found
        // there.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // The camera app writes a 2000x1000 photo taken with the phone turned by 90 degrees.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The bitmap is blank; only its 2000x1000 size matters to the checks below.
            Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // The orientation tag is written after compressing, because saveAttributes rewrites the
        // file that compress produced.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The result carries no data intent, so the plugin has to read the file it named in
        // EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        CordovaPage.Result r = page.result(id);
        assertTrue(r.value, r.ok);
        byte[] jpeg = Base64.decode(new JSONObject(r.value).getString("base64Img"), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Rotating 90 degrees turns 2000x1000 into 1000x2000; scaling the long side to 1280 uses
        // the factor 0.64, which gives 640x1280.
        assertEquals(640, sent.getWidth());
        assertEquals(1280, sent.getHeight());
        // The saved copy goes under the image folder as the directory argument plus the side name
        // plus ".jpg".
        assertTrue(new File(Plugins.getImagePath(), "policy/P1/front.jpg").isFile());
    }

    @Test
    public void pathOutsideTheImageFolderCancelAndCancelledPicker() throws Exception {
        CordovaPage page = CordovaPage.inRevisitScreen();
        // A directory that climbs out of the image folder is refused before any dialog is shown,
        // so call can wait for the answer directly.
        assertEquals("path is wrong", page.call("CPBCamera", "cameraAction", "../..", "x").value);

        String cancel = page.exec("CPBCamera", "cameraAction", "policy/P1", "back");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals("cancel", page.result(cancel).value);

        String pick = page.exec("CPBCamera", "cameraAction", "policy/P1", "back");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
        Activity activity = (Activity) page.webView.getContext();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // A chooser that comes back RESULT_CANCELED is reported as this text rather than an image.
        assertEquals("Album cancelled.", page.result(pick).value);
    }
}
