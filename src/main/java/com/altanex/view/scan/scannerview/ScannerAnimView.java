/*
 * Draws up to three images stacked over the view's centre, each spinning at its own rate, driven
 * by a background thread. Each setter loads an image into a ScannerRotateItem with a step of 0.8
 * or -0.8 degrees per tick. The worker thread advances every item's angle and requests a redraw.
 * onDraw, on the UI thread, composites the items into a cached offscreen bitmap. Drawing starts
 * after the first layout pass, and visibility changes of this view start or stop the thread.
 */
package com.altanex.view.scan.scannerview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

public class ScannerAnimView extends View implements Runnable {
    /**
     * Kept so the setters can load image resources after construction.
     */
    private Context mContext;
    private boolean mShouldRender = false;
    private UpdateOnGlobalLayout mLayoutListener;
    private int mOldWidth;
    private int mOldHeight;
    private Bitmap mBitmap;
    private Canvas mCanvas;

    private ScannerRotateItem mRotateItem1;
    private ScannerRotateItem mRotateItem2;
    private ScannerRotateItem mRotateItem3;

    private volatile Thread mThreadRotate;
    private volatile boolean mIsRotating = false;

    public ScannerAnimView(Context context) {
        super(context);
        initView(context);
    }

    public ScannerAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ScannerAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScannerAnimView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mLayoutListener = new UpdateOnGlobalLayout();
        this.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public void setRotateImage1Id(int idRes) {
        // At 0.8 degrees per 20 ms tick a full turn takes 360 / 0.8 = 450 ticks, about 9 seconds.
        mRotateItem1 = new ScannerRotateItem(mContext, idRes, 0, 0.8f);
    }

    public void setRotateImage2Id(int idRes) {
        // The negative step turns this image the opposite way to the other two.
        mRotateItem2 = new ScannerRotateItem(mContext, idRes, 0, -0.8f);
    }

    public void setRotateImage3Id(int idRes) {
        mRotateItem3 = new ScannerRotateItem(mContext, idRes, 0, 0.8f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShouldRender) {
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

                // Each item draws a rotated copy, so without clearing, earlier angles would remain
                // on the bitmap.
                mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                // The centre uses integer division, so a width of 301 gives a positionX of 150.
                int positionX = width / 2;
                int positionY = height / 2;
                // Items are drawn in order, so image 3 ends up on top of images 2 and 1.
                if (mRotateItem1 != null) {
                    mRotateItem1.draw(mCanvas, positionX, positionY, width, height);
                }
                if (mRotateItem2 != null) {
                    mRotateItem2.draw(mCanvas, positionX, positionY, width, height);
                }
                if (mRotateItem3 != null) {
                    mRotateItem3.draw(mCanvas, positionX, positionY, width, height);
                }

                canvas.drawBitmap(mBitmap, 0, 0, null);
            }
        }
    }

    /**
     * Each start creates a new thread that loops while mIsRotating is true and it is still the
     * current thread.
     */
    public void StartScaning() {
        StopScaning();
        mIsRotating = true;
        mThreadRotate = new Thread(this);
        mThreadRotate.start();
    }

    /**
     * Only clears the flag and drops the reference; the thread ends after its current tick, even if
     * a new start follows at once.
     */
    public void StopScaning() {
        mIsRotating = false;
        if(mThreadRotate != null) {
            mThreadRotate = null;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visibility changes of an ancestor arrive with changedView set to that ancestor and are
        // ignored here, so only this view's own visibility starts or stops the thread.
        if(changedView == this) {
            if (visibility == VISIBLE) {
                StartScaning();
            } else {
                StopScaning();
            }
        }
    }

    @Override
    public void run() {
        // Both fields are volatile, so writes made by StartScaning and StopScaning on the UI
        // thread are seen by this loop on its next check.
        while(mIsRotating && mThreadRotate == Thread.currentThread()) {
            if (mRotateItem1 != null) {
                mRotateItem1.updateNextFrameDatas();
            }
            if(mRotateItem2 != null) {
                mRotateItem2.updateNextFrameDatas();
            }
            if(mRotateItem3 != null) {
                mRotateItem3.updateNextFrameDatas();
            }

            // The worker thread cannot call invalidate directly, so postInvalidate schedules the
            // onDraw on the UI thread.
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

    private class UpdateOnGlobalLayout implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Runs on every layout pass but only ever sets the flag, so until the first layout
            // onDraw paints nothing.
            mShouldRender = true;
        }
    };
}
