/*
 * Triggers a one-off autofocus on the owning activity's camera, when that camera exists, each time
 * the watched view is touched.
 */
package com.fenrimex.sxbxxe.cordova.ocr;

import android.view.MotionEvent;
import android.view.View;

class FocusOnTouchListener implements
        android.view.View.OnTouchListener {
    final OcrBankActivity activity;

    FocusOnTouchListener(OcrBankActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (this.activity.mCamera != null) {
            this.activity.mCamera.autoFocus(null);
        }
        // Returning false leaves the touch unconsumed, so the view still handles it as usual.
        return false;
    }
}
