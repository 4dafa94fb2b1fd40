/*
 * Pairs a bitmap with a rotation and reports the size and matrix of the rotated image, so a view
 * can fit the image without rotating its pixels.
 */
package com.pelrofen.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 带旋转角度的图片, 角度为顺时针0/90/180/270
 */
public class RotateBitmap {

    private Bitmap mBitmap;
    private int mRotation;

    public RotateBitmap(Bitmap bitmap, int rotation) {
        mBitmap = bitmap;
        // Java's remainder keeps the sign: 450 becomes 90, but -90 stays -90.
        mRotation = rotation % 360;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public int getRotation() {
        return mRotation;
    }

    public void setRotation(int rotation) {
        mRotation = rotation % 360;
    }

    public boolean isOrientationChanged() {
        // True for 90 and 270 (and for -90 and -270), the cases where width and height swap; false
        // for 0 and 180.
        return (mRotation / 90) % 2 != 0;
    }

    // 以图片中心旋转后平移到原点, 旋转后的图片左上角在(0,0)
    public Matrix getRotateMatrix() {
        Matrix matrix = new Matrix();
        if (mBitmap != null && mRotation != 0) {
            int cx = mBitmap.getWidth() / 2;
            int cy = mBitmap.getHeight() / 2;
            matrix.preTranslate(-cx, -cy);
            matrix.postRotate(mRotation);
            // Example: a 400x300 bitmap at 90 degrees turns about (200,150) and is then moved to
            // (150,200), half of the swapped 300x400 size.
            matrix.postTranslate(getWidth() / 2, getHeight() / 2);
        }
        return matrix;
    }

    public int getWidth() {
        if (mBitmap == null) {
            return 0;
        }
        return isOrientationChanged() ? mBitmap.getHeight() : mBitmap.getWidth();
    }

    public int getHeight() {
        if (mBitmap == null) {
            return 0;
        }
        return isOrientationChanged() ? mBitmap.getWidth() : mBitmap.getHeight();
    }
}
