package com.altanex.view.scan.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.altanex.view.scan.target.Target;

/**
 * A circle around a target: its radius is half the larger side of the target's bounds.
 */
public class CircleShape implements Shape {

    private int radius;

    public CircleShape(Target target) {
        updateTarget(target);
    }

    /**
     * The fifth argument widens the circle; HollowOutView passes its shape padding there.
     */
    @Override
    public void draw(Canvas canvas, Paint paint, int x, int y, int padding) {
        if (radius > 0) {
            canvas.drawCircle(x, y, radius + padding, paint);
        }
    }

    @Override
    public void updateTarget(Target newTarget) {
        Rect bounds = newTarget.getBounds();
        radius = Math.max(bounds.width(), bounds.height()) / 2;
    }

    @Override
    public int getWidth() {
        return radius * 2;
    }

    @Override
    public int getHeight() {
        return radius * 2;
    }
}
