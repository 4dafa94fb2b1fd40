package com.fenvavia.xinshoushu.hardware.camera;

import android.hardware.Camera;

/**
 * The open camera of CameraActivity, as CameraFocusView drives it.
 */
public final class CameraSession {
    private final Camera camera;
    private final int cameraId;

    public CameraSession(Camera camera, int cameraId) {
        this.camera = camera;
        this.cameraId = cameraId;
    }

    /** Focuses once in the given mode, where the camera supports it; the callback hears the end. */
    public void focus(String focusMode, FocusCallback callback) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().contains(focusMode)) {
                parameters.setFocusMode(focusMode);
                camera.setParameters(parameters);
            }
            camera.autoFocus(callback);
        } catch (RuntimeException e) {
            // the camera was released or cannot focus
            callback.onAutoFocus(false, camera);
        }
    }

    public int getCameraId() {
        return cameraId;
    }
}
