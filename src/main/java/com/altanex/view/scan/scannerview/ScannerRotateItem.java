/*
 * Holds one image stretched to the whole draw area, plus a rotation angle. draw keeps a cached
 * stretched copy and paints it rotated by the current angle about the given point.
 * updateNextFrameDatas adds the step to the angle and wraps it back inside -360 to 360.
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

public class ScannerRotateItem {
    private Context mContext;

    private Matrix mMatrixRotate = new Matrix();
    private Bitmap mBitmapRotate;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private int mOldWidth;
    private int mOldHeight;

    private float mStartDegree;
    private float mStepDegree;

    private float mCurrentDegree;

    public ScannerRotateItem(Context context, int idRes, float startDegree, float stepDegree) {
        mContext = context;
        mBitmapRotate = BitmapFactory.decodeResource(mContext.getResources(), idRes);
        mStartDegree = startDegree;
        mStepDegree = stepDegree;
        mCurrentDegree = mStartDegree;
    }

    public void draw(Canvas canvas, int positionX, int positionY, int width, int height) {
        // The copy is rebuilt only on the first draw or a size change. It fills width by height
        // exactly, so the aspect ratio is not kept.
        if (mBitmap == null || mCanvas == null || mOldHeight != height || mOldWidth != width) {
            if (mBitmap != null) {
                mBitmap.recycle();
            }
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            if(mBitmapRotate != null) {
                mCanvas.drawBitmap(mBitmapRotate, new Rect(0, 0, mBitmapRotate.getWidth(), mBitmapRotate.getHeight()), new Rect(0, 0, width, height), null);
            }
        }

        mOldWidth = width;
        mOldHeight = height;

        if(mBitmap != null) {
            // The pivot is the point the caller passes, which ScannerAnimView sets to the view's
            // centre.
            mMatrixRotate.setRotate(mCurrentDegree, positionX, positionY);
            canvas.drawBitmap(mBitmap, mMatrixRotate, null);
        }
    }

    public void updateNextFrameDatas() {
        mCurrentDegree += mStepDegree;
        // Wrapping stops the angle from growing without bound. For example, 359.6 + 0.8 = 360.4
        // becomes 0.4, and going the other way -360.4 becomes -0.4.
        if(mCurrentDegree >= 360) {
            mCurrentDegree -= 360;
        }
        else if(mCurrentDegree <= -360) {
            mCurrentDegree += 360;
        }
    }
}
