/*
 * Keeps a tap position and a focusing flag, and draws a white stroked ring of radius 30 around
 * that position as a preview overlay while the flag is set. Callers set the point, then bracket
 * the focus with startFocus and endFocus; show also raises the flag.
 */
package com.fenvavia.xinshoushu.hardware.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;

/**
 * The tap-to-focus point: drawn as a ring over the preview while the camera focuses.
 */
final class FocusManager implements OverlayDrawer {
    private static final int RING_RADIUS = 30;
    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();
    private int x;
    private int y;
    private boolean focusing;

    FocusManager() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
    }

    static String getFocusMode() {
        return Camera.Parameters.FOCUS_MODE_AUTO;
    }

    void setFocusPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    void startFocus() {
        focusing = true;
    }

    void endFocus() {
        focusing = false;
    }

    @Override
    public Rect draw(Canvas canvas) {
        // Returning null here tells the caller that nothing was painted this frame.
        if (!focusing) {
            return null;
        }
        canvas.drawCircle(x, y, RING_RADIUS, paint);
        // The 2 px beyond the radius covers the outer half of the 3 px stroke; a ring at (100,100)
        // reports (68,68)-(132,132).
        bounds.set(x - RING_RADIUS - 2, y - RING_RADIUS - 2, x + RING_RADIUS + 2, y + RING_RADIUS + 2);
        return bounds;
    }

    @Override
    public void show() {
        focusing = true;
    }
}
