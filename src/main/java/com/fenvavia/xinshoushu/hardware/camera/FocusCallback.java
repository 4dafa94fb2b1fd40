package com.fenvavia.xinshoushu.hardware.camera;

import android.hardware.Camera;

/**
 * End of a tap-to-focus: the view may focus again and the focus ring goes away.
 */
final class FocusCallback implements Camera.AutoFocusCallback {
    private final CameraFocusView view;

    FocusCallback(CameraFocusView view) {
        this.view = view;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        view.focusState &= ~0xFF;
        if (view.focusManager != null) {
            view.focusManager.endFocus();
        }
        view.invalidate();
    }
}
