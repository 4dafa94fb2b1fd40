/*
 * Checks the path from the welcome screen to the image scanner and back. The welcome activity
 * starts ImageScannerActivity for a result, with a fixed input path, a fixed output path and its
 * settings in the extras. One test feeds that same intent to a real scanner activity. The other
 * returns a result to the welcome screen and follows the dialog it shows to an image viewer.
 */
package com.pelrofen.imageprocessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Advances the main looper by one second so that a scanner start posted with a delay of up to
     * one second has run, then takes the activity started for a result.
     */
    private static ShadowActivity.IntentForResult scannerStartedBy(WelcomeActivity welcome) {
        shadowOf(welcome.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(welcome).getNextStartedActivityForResult();
    }

    @Test
    public void startsScannerWithItsExtrasAndTheScannerRefusesTheAppKey() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity.IntentForResult started = scannerStartedBy(welcome);
        Intent intent = started.intent;
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String input = root + "/Android/data/com.pelrofen.BizCardReader/files/cardinfo/company/fox125.jpg";
        assertEquals(1001, started.requestCode);
        assertEquals(ImageScannerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("YOUR_APP_KEY", intent.getStringExtra(ImageScannerActivity.EXTRA_KEY_APP_KEY));
        assertEquals(0, intent.getIntExtra(ImageScannerActivity.EXTRA_IMPORT_IMG_TYPE, -1));
        assertEquals(2, intent.getIntExtra(ImageScannerActivity.EXTRA_KEY_ENHANCE_MODE_INDEX, -1));
        assertEquals(input, intent.getStringExtra(ImageScannerActivity.EXTRA_KEY_INPUTFILE_DATA_PATH));
        assertEquals(root + "/fox/fox1/111fox.jpg", intent.getStringExtra(ImageScannerActivity.EXTRA_KEY_RESULT_DATA_PATH));

        // The scanner gets a real 64 by 48 JPEG at the input path, so what is tested is its
        // reaction to the app key rather than a missing file.
        File in = new File(input);
        in.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(in);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();

        // With the app key from the welcome screen, the scanner shows the illegal-key message, and
        // confirming it finishes the scanner with RESULT_CANCELED.
        ActivityController<ImageScannerActivity> scanner = Robolectric.buildActivity(ImageScannerActivity.class, intent).setup();
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(welcome.getString(R.string.a_msg_illegal), shadowOf(refusal).getMessage().toString());
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button click posted before isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(scanner.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner.get()).getResultCode());
    }

    @Test
    public void savedImageIsOfferedAndOpenedInAViewer() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity.IntentForResult started = scannerStartedBy(welcome);
        String output = started.intent.getStringExtra(ImageScannerActivity.EXTRA_KEY_RESULT_DATA_PATH);

        // The result comes back as RESULT_OK, with the output path under the same extra key the
        // request used.
        shadowOf(welcome).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(ImageScannerActivity.EXTRA_KEY_RESULT_DATA_PATH, output));
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(welcome.getString(R.string.a_label_save), shadowOf(saved).getTitle().toString());
        assertEquals(output, shadowOf(saved).getMessage().toString());
        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent view = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(output)), view.getData());
        assertEquals("image/*", view.getType());
    }
}
