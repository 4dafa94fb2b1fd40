/*
 * Draws the text centred in white through one StaticLayout. After startSong it draws the same text
 * in red through a second layout with identical line breaks, clipped so only the characters sung
 * so far show. The sung count grows with the time since startSong, and onDraw reposts itself every
 * 50 ms until every character is red. Both layouts are rebuilt when the text or the usable width
 * changes.
 */
package com.fenrimex.sxbxxe.react.modules.HuotiCamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 活体检测时要朗读的文字：startSong() 后像卡拉OK字幕一样逐字变红。
 */
public class SongTextView extends View {
    /** 逐字变红用的总时长(录像 5.5 秒，进度条走满后开始) */
    private static final long SONG_DURATION = 4500;

    private final TextPaint mPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final TextPaint mSongPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private String mText = "";
    private StaticLayout mLayout;
    private StaticLayout mSongLayout;
    /**
     * -1 until startSong; volatile so a time written on another thread is seen by onDraw. New text
     * does not reset it.
     */
    private volatile long mSongStart = -1;

    public SongTextView(Context context) {
        this(context, null);
    }

    public SongTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                context.getResources().getDisplayMetrics());
        mPaint.setTextSize(size);
        mPaint.setColor(Color.WHITE);
        mSongPaint.setTextSize(size);
        mSongPaint.setColor(Color.RED);
    }

    public void setmText(String text) {
        mText = text == null ? "" : text;
        // Clearing mLayout makes makeLayouts rebuild both layouts even when the width is
        // unchanged.
        mLayout = null;
        requestLayout();
        invalidate();
    }

    /** 开始逐字变红；可在任意线程调用 */
    public void startSong() {
        mSongStart = SystemClock.uptimeMillis();
        postInvalidate();
    }

    private void makeLayouts(int width) {
        // Only mLayout is checked, so the two layouts are always built together and share text,
        // width and line breaks.
        if (mLayout == null || mLayout.getWidth() != width) {
            mLayout = new StaticLayout(mText, mPaint, width, Layout.Alignment.ALIGN_CENTER, 1.2f, 0, false);
            mSongLayout = new StaticLayout(mText, mSongPaint, width, Layout.Alignment.ALIGN_CENTER, 1.2f, 0, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        makeLayouts(Math.max(0, width - getPaddingLeft() - getPaddingRight()));
        int height = mLayout.getHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        makeLayouts(Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight()));
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        mLayout.draw(canvas);
        long start = mSongStart;
        if (start >= 0 && mText.length() > 0) {
            // Example: 2250 ms in with 10 characters, fraction is 0.5 and sung is 5. From 4500 ms
            // on, fraction stays 1 and all 10 characters are red.
            float fraction = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) SONG_DURATION);
            int sung = Math.round(fraction * mText.length());
            for (int line = 0; line < mSongLayout.getLineCount(); line++) {
                int lineStart = mSongLayout.getLineStart(line);
                // Lines are in text order, so the first line starting at or past the sung count
                // ends the loop.
                if (sung <= lineStart) {
                    break;
                }
                // A finished line is red to its right edge; the line holding the boundary is red
                // up to the x position of character sung.
                float right = sung >= mSongLayout.getLineEnd(line)
                        ? mSongLayout.getLineRight(line)
                        : mSongLayout.getPrimaryHorizontal(sung);
                canvas.save();
                // Clipping to this line's band lets the whole red layout be drawn while only the
                // sung part shows over the white text.
                canvas.clipRect(0, mSongLayout.getLineTop(line), right, mSongLayout.getLineBottom(line));
                mSongLayout.draw(canvas);
                canvas.restore();
            }
            if (fraction < 1f) {
                postInvalidateDelayed(50);
            }
        }
        canvas.restore();
    }
}
