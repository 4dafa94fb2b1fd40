/*
 * Shows a welcome layout, then launches ImageScannerActivity with an app key, an import type, an
 * enhance mode index and fixed input and output file paths, and waits for its result. onCreate
 * posts the startScanner runnable after a delay. The scanner's reply comes back to
 * onActivityResult, matched by the request code. On success with a non-empty result path, a dialog
 * offers to open that file in any app that views images.
 */
package com.pelrofen.imageprocessdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import java.io.File;

public class WelcomeActivity extends Activity {
    /**
     * Request code sent with startActivityForResult and checked again in onActivityResult, so both
     * places must use this same value.
     */
    private static int IMAGE_SCANNER_CODE = 1001;
    private static String APPKEY = "YOUR_APP_KEY";
    // Launches the scanner with fixed input and output paths
    Runnable startScanner = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setClass(WelcomeActivity.this, ImageScannerActivity.class);
            intent.putExtra(ImageScannerActivity.EXTRA_KEY_APP_KEY, WelcomeActivity.APPKEY);
            intent.putExtra(ImageScannerActivity.EXTRA_IMPORT_IMG_TYPE, 0);
            intent.putExtra(ImageScannerActivity.EXTRA_KEY_ENHANCE_MODE_INDEX, 2);
            // Both paths hang off the external storage root; with a root of /storage/emulated/0
            // the output becomes /storage/emulated/0/fox/fox1/111fox.jpg.
            String mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String outPutFilePath = mRootPath + File.separator + "fox" + File.separator + "fox1" + File.separator + "111fox.jpg";
            // The input is a fixed file inside the Android/data folder of the
            // com.pelrofen.BizCardReader package.
            String inputFilePathString = mRootPath + File.separator + "Android" + File.separator + "data" + File.separator + "com.pelrofen.BizCardReader" + File.separator + "files" + File.separator + "cardinfo" + File.separator + "company" + File.separator + "fox125.jpg";
            intent.putExtra(ImageScannerActivity.EXTRA_KEY_INPUTFILE_DATA_PATH, inputFilePathString);
            intent.putExtra(ImageScannerActivity.EXTRA_KEY_RESULT_DATA_PATH, outPutFilePath);
            // The scanner's answer arrives in onActivityResult tagged with IMAGE_SCANNER_CODE.
            WelcomeActivity.this.startActivityForResult(intent, WelcomeActivity.IMAGE_SCANNER_CODE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the platform rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cui_welcome_activity);
        // Starts the scanner 1000 ms after the welcome layout shows. The Handler is created on the
        // UI thread, so the runnable runs there.
        new Handler().postDelayed(this.startScanner, 1000L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from this request code offers to open the saved image.
        if (resultCode == RESULT_OK && requestCode == IMAGE_SCANNER_CODE) {
            // The saved path is read back under the same extra key that carried the requested
            // output path.
            final String outputPath = data.getStringExtra(ImageScannerActivity.EXTRA_KEY_RESULT_DATA_PATH);
            // An empty or missing result path shows no dialog.
            if (!TextUtils.isEmpty(outputPath)) {
                // The cancel button has a null listener, so it only dismisses the dialog.
                AlertDialog open = new AlertDialog.Builder(this).setTitle(R.string.a_label_save).setMessage(outputPath).setNegativeButton(R.string.a_label_cancel, null).setPositiveButton(R.string.a_label_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.fromFile(new File(outputPath));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The viewer opens in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The file Uri goes both in the data field and as EXTRA_STREAM, for
                        // viewers that read either one.
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setDataAndType(uri, "image/*");
                        // When no installed app handles the view intent, startActivity throws, and
                        // the catch shows a toast instead.
                        try {
                            WelcomeActivity.this.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(WelcomeActivity.this, R.string.a_msg_not_available_application, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).create();
                open.show();
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == IMAGE_SCANNER_CODE) {
        }
    }
}
