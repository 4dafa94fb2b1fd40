package com.fenvavia.xinshoushu.pager;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * One pen stroke on a signature pad: its colour, width and the points it passed through, in pad
 * coordinates. Kept per data_type so that a reopened mass dialog shows the earlier writing.
 */
public final class SignatureStroke {
    public final int color;
    public final float width;
    private float[] points = new float[64];
    private int count;

    public SignatureStroke(int color, float width) {
        this.color = color;
        this.width = width;
    }

    public void addPoint(float x, float y) {
        if (count * 2 + 2 > points.length) {
            float[] grown = new float[points.length * 2];
            System.arraycopy(points, 0, grown, 0, count * 2);
            points = grown;
        }
        points[count * 2] = x;
        points[count * 2 + 1] = y;
        count++;
    }

    public int size() {
        return count;
    }

    public float getX(int i) {
        return points[i * 2];
    }

    public float getY(int i) {
        return points[i * 2 + 1];
    }

    public Path toPath() {
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                path.moveTo(getX(i), getY(i));
            } else {
                path.lineTo(getX(i), getY(i));
            }
        }
        return path;
    }

    /** The points' bounds widened by half the pen width. */
    public RectF getBounds() {
        RectF bounds = new RectF(getX(0), getY(0), getX(0), getY(0));
        for (int i = 1; i < count; i++) {
            bounds.union(getX(i), getY(i));
        }
        bounds.inset(-width / 2, -width / 2);
        return bounds;
    }
}
