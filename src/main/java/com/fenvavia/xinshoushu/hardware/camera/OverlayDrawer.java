package com.fenvavia.xinshoushu.hardware.camera;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Something CameraFocusView draws over the camera preview.
 */
public interface OverlayDrawer {

    /** Draws and returns the area drawn, or null when nothing was drawn. */
    Rect draw(Canvas canvas);

    void show();
}
