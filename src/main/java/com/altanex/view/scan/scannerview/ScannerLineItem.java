/*
 * Moves a scan-line image up and down through a draw area and narrows it as it nears either end.
 * draw caches a copy scaled to the full width with its aspect ratio kept. On the first call, or
 * when the scaled size changes, it derives the travel limits and resets to the start.
 * updateNextFrameDatas steps the position by a fixed number of pixels, reversing at each limit.
 * The limits are zero until draw has run, so steps taken earlier keep the position at 0.
 */
package com.altanex.view.scan.scannerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;

public class ScannerLineItem {
    private Context mContext;

    private Matrix mMatrixRotate = new Matrix();
    private Bitmap mBitmapLine;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private int mOldWidth;
    private int mOldHeight;

    private int startMoveX;
    private int startMoveY;
    private int endMoveX;
    private int endMoveY;

    private int currentMoveX;
    private int currentMoveY;
    private boolean isForward = true;

    private int mStepMove;

    public ScannerLineItem(Context context, int idRes, int stepMove) {
        mContext = context;
        mBitmapLine = BitmapFactory.decodeResource(mContext.getResources(), idRes);
        mStepMove = stepMove;
    }

    public void draw(Canvas canvas, int positionX, int positionY, int width, int height) {
        if(mBitmapLine == null || width == 0 || height == 0)
            return;

        int showWidth = width;
        // Keeps the aspect ratio. For example, a 200×20 image in a 1000-wide area becomes 1000 /
        // 200 × 20 = 100 pixels tall.
        int showHeight = (int)((float)width/mBitmapLine.getWidth() * mBitmapLine.getHeight());
        if (mBitmap == null || mCanvas == null || mOldHeight != showHeight || mOldWidth != showWidth) {
            if (mBitmap != null) {
                mBitmap.recycle();
            }
            mBitmap = Bitmap.createBitmap(showWidth, showHeight, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            if(mBitmapLine != null) {
                mCanvas.drawBitmap(mBitmapLine, new Rect(0, 0, mBitmapLine.getWidth(), mBitmapLine.getHeight()), new Rect(0, 0, showWidth, showHeight), null);
            }

            startMoveX = positionX;
            // The line's centre travels over the area's height minus the line's height, so the
            // line never leaves the area. For example, with height 1600, positionY 800 and
            // showHeight 100, (1600 - 100) / 2 = 750, so the range is 50 to 1550.
            startMoveY = positionY - (height-showHeight)/2;
            endMoveX = positionX;
            endMoveY = (height-showHeight)/2 + positionY;
            currentMoveX = startMoveX;
            currentMoveY = startMoveY;
            isForward = true;
        }

        mOldWidth = showWidth;
        mOldHeight = showHeight;

        // The local copy keeps the branch test and both calculations on one value, even if the
        // scroll thread changes the field during this draw.
        int currentMoveYTemp = currentMoveY;

        if(mBitmap != null) {
            float widthRote = 0;
            if(positionY >= currentMoveYTemp) {
                // The horizontal scale is 1.0 at the centre and falls linearly to 0.4 at either
                // limit. For example, with start 50, centre 800 and current 425: (800 - 425) / 750
                // = 0.5, and (1 - 0.5) × 0.6 + 0.4 = 0.7.
                widthRote = (1 - (float)(positionY - currentMoveYTemp)/(positionY - startMoveY)) * 0.6f + 0.4f;
            }
            else {
                widthRote = (1 - (float)(currentMoveYTemp - positionY)/(endMoveY - positionY)) * 0.6f + 0.4f;
            }
            // Translates so that the bitmap's centre sits on the current point.
            float moveX = currentMoveX - (float)mBitmap.getWidth()/2;
            float moveY = currentMoveYTemp - (float)mBitmap.getHeight()/2;
            mMatrixRotate.setTranslate(moveX, moveY);
            // Only width is scaled. Because showWidth equals width, the pivot x matches the
            // caller's centre column, so the line narrows toward the middle.
            mMatrixRotate.postScale(widthRote, 1f, mBitmap.getWidth()/2, mBitmap.getHeight()/2);
            canvas.drawBitmap(mBitmap, mMatrixRotate, null);
        }
    }

    public void reset() {
        currentMoveX = startMoveX;
        currentMoveY = startMoveY;
        isForward = true;
    }

    public void updateNextFrameDatas() {
        if(isForward) {
            // The step is in pixels per tick. ScannerLineView passes 3, so in the example above a
            // one-way pass of 1500 pixels takes 500 ticks.
            currentMoveY = currentMoveY + mStepMove;
            if(currentMoveY >= endMoveY) {
                currentMoveY = endMoveY;
                isForward = false;
            }
        }
        else {
            currentMoveY  = currentMoveY - mStepMove;
            if(currentMoveY <= startMoveY) {
                currentMoveY = startMoveY;
                isForward = true;
            }

        }
    }

    public void destory() {
        if(mBitmapLine != null) {
            mBitmapLine.recycle();
        }
        if(mBitmap != null) {
            mBitmap.recycle();
        }
        mContext = null;
    }
}
