/*
 * Shows a single scan line sweeping up and down the view, moved by a background thread.
 * setScanLineImageId creates the ScannerLineItem with a 3-pixel step. The worker advances it and
 * requests a redraw, and onDraw composites it into a cached offscreen bitmap. Unlike the spinning
 * view, drawing needs both the first layout and a running thread, so the line vanishes when
 * scanning stops. Visibility changes of this view start or stop scanning, and destory stops the
 * thread and frees the item's bitmaps.
 */
package com.altanex.view.scan.scannerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

public class ScannerLineView extends View implements Runnable {
    private Context mContext;
    private boolean mShouldRender = false;
    private UpdateOnGlobalLayout mLayoutListener;
    private int mOldWidth;
    private int mOldHeight;
    private Bitmap mBitmap;
    private Canvas mCanvas;

    private ScannerLineItem mMoveScanLineItem;

    private volatile Thread mThreadScroll;
    private volatile boolean mIsScrolling = false;

    public ScannerLineView(Context context) {
        super(context);
        initView(context);
    }

    public ScannerLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ScannerLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ScannerLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;

        mLayoutListener = new UpdateOnGlobalLayout();
        this.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public void setScanLineImageId(int idRes) {
        // The step is 3 pixels per tick, about 150 pixels per second at the loop's rate.
        mMoveScanLineItem = new ScannerLineItem(mContext, idRes, 3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both conditions must hold: mShouldRender is set by the first layout, and mIsScrolling
        // only while a scan thread is meant to run.
        if (mShouldRender && mIsScrolling) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            if (width > 0 && height > 0) {
                if (mBitmap == null || mCanvas == null || mOldHeight != height || mOldWidth != width) {
                    if (mBitmap != null) {
                        mBitmap.recycle();
                    }
                    mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    mCanvas = new Canvas(mBitmap);
                }

                mOldWidth = width;
                mOldHeight = height;

                // Clearing erases the line's previous position before it is drawn at the new one.
                mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                int positionX = width / 2;
                int positionY = height / 2;
                if (mMoveScanLineItem != null) {
                    mMoveScanLineItem.draw(mCanvas, positionX, positionY, width, height);
                }

                canvas.drawBitmap(mBitmap, 0, 0, null);
            }
        }
    }

    public void StartScaning() {
        StopScaning();
        if(mMoveScanLineItem != null) {
            // Each new scan begins at the start limit instead of wherever the last one stopped.
            // Before the first draw the limits are still zero.
            mMoveScanLineItem.reset();
        }
        mIsScrolling = true;
        mThreadScroll = new Thread(this);
        mThreadScroll.start();
    }

    public void StopScaning() {
        // Only clears the flag and drops the reference; the thread ends after its current tick,
        // even if a new start follows at once.
        mIsScrolling = false;
        if(mThreadScroll != null) {
            mThreadScroll = null;
        }
    }

    @Override
    public void run() {
        // Volatile fields let this worker see the flag and reference changes made on the UI
        // thread.
        while(mIsScrolling && mThreadScroll == Thread.currentThread()) {
            if (mMoveScanLineItem != null) {
                mMoveScanLineItem.updateNextFrameDatas();
            }

            // Schedules onDraw on the UI thread, since invalidate cannot be called from this
            // worker.
            postInvalidate();

            try {
                // About 50 ticks per second; an interrupt is only logged, so the loop stops only
                // when the flag is cleared or another thread has taken over.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Changes reported for an ancestor arrive with changedView set to that ancestor and are
        // ignored, so only this view's own visibility drives scanning.
        if(changedView == this) {
            if (visibility == VISIBLE) {
                StartScaning();
            } else {
                StopScaning();
            }
        }
    }

    public void destory() {
        // Stopping first ends the worker's loop at its next check, so it stops advancing the item
        // being released below.
        StopScaning();
        if (mMoveScanLineItem != null) {
            mMoveScanLineItem.destory();
            mMoveScanLineItem = null;
        }
        if (mBitmap != null)
            mBitmap.recycle();

        mContext = null;
    }

    private class UpdateOnGlobalLayout implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Sets the flag on every layout pass and never clears it.
            mShouldRender = true;
        }
    };
}
