package com.altanex.view.scan.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.altanex.view.scan.target.Target;

/**
 * Something drawn at a position with a padding, sized and following a target.
 */
public interface Shape {
    void draw(Canvas canvas, Paint paint, int x, int y, int padding);

    void updateTarget(final Target newTarget);

    int getWidth();

    int getHeight();
}
