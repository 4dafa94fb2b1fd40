/*
 * Routes a click in the three-item source picker by position: item 0 starts the prepared capture
 * intent, item 1 opens the external image gallery, and any other item closes the dialog. Both
 * activities are started with the same request code, so the result handler receives camera and
 * gallery photos under one code.
 */
package com.fenvavia.xinshoushu.hardware.camera;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * The photo source picker ("拍照", "从相册选择", "取消"): starts the given capture intent or the
 * gallery for the request code, or closes.
 */
final class PickerListener implements DialogInterface.OnClickListener {
    private final CameraLauncher launcher;
    private final Intent captureIntent;
    private final Activity activity;
    private final int requestCode;

    PickerListener(CameraLauncher launcher, Intent captureIntent, Activity activity, int requestCode) {
        this.launcher = launcher;
        this.captureIntent = captureIntent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            activity.startActivityForResult(captureIntent, requestCode);
        } else if (which == 1) {
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
        } else {
            dialog.dismiss();
        }
    }
}
