/*
 * setMax and setProgress only store the value and invalidate; all the work is in onDraw. It fills
 * the padded area as the track, with a corner radius of half its height, and then draws the bar
 * over it from the left edge.
 */
package com.fenrimex.sxbxxe.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with round ends: a grey track and a blue bar for progress / max.
 */
public class RoundCornerProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float max = 100;
    private float progress = 0;

    public RoundCornerProgressBar(Context context) {
        super(context);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float r = h / 2;
        // The same rect serves the track and then the bar, so onDraw allocates nothing.
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawRoundRect(rect, r, r, paint);
        // The ratio is clamped to 0..1 and is 0 when max is not positive, so a zero or negative
        // max draws only the track: progress 150 of max 100 gives 1.
        float ratio = max <= 0 ? 0 : Math.max(0, Math.min(1, progress / max));
        if (ratio > 0) {
            // The bar is at least h wide, so its two round ends still make a full circle: with h
            // 20, w 300 and ratio 0.02, w * ratio is 6, and the bar is drawn 20 wide.
            rect.right = getPaddingLeft() + Math.max(h, w * ratio);
            paint.setColor(Color.parseColor("#2F7BEE"));
            canvas.drawRoundRect(rect, r, r, paint);
        }
    }
}
