package com.fenvavia.xinshoushu.hardware.camera;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Hands the outcome of a CameraActivity capture to the callback the SDK registered before the
 * launch.
 */
public final class CameraManager {
    private static CameraManager instance;
    private PhotoCallback callback;

    public interface PhotoCallback {
        /** photo is null when the captured file could not be read. */
        void onPhotoTaken(int controlId, Bitmap photo);

        void onPhotoCanceled(int controlId);
    }

    private CameraManager() {
    }

    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    public void setCallback(PhotoCallback callback) {
        this.callback = callback;
    }

    /** Loads the captured photo of the control (deleting the file) and reports it once. */
    void deliverPhoto(Context context, int controlId) {
        PhotoCallback current = callback;
        callback = null;
        Bitmap photo;
        try {
            photo = CameraLauncher.getInstance(context).loadBitmap(controlId);
        } catch (RuntimeException e) {
            // loadBitmap can still fail while scaling or cropping the photo
            e.printStackTrace();
            photo = null;
        }
        if (current != null) {
            current.onPhotoTaken(controlId, photo);
        }
    }

    void deliverCancel(int controlId) {
        PhotoCallback current = callback;
        callback = null;
        if (current != null) {
            current.onPhotoCanceled(controlId);
        }
    }
}
