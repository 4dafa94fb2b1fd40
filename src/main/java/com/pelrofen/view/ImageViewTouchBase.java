/*
 * Shows a RotateBitmap in an ImageView that is drawn only through its image matrix. mBaseMatrix
 * rotates the bitmap and fits it centred in the view, and mSuppMatrix is applied on top of that
 * for extra zoom or pan. The base fit depends on the view size, so setImageRotateBitmapResetBase
 * defers itself through mOnLayoutRunnable until the view has a width. Every onLayout then
 * recomputes the fit for the bitmap on screen. getImageViewMatrix combines the two matrices into
 * the one passed to setImageMatrix.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示RotateBitmap的ImageView: 图片按旋转角度居中适配视图(mBaseMatrix), 另可叠加缩放平移(mSuppMatrix)
 */
public class ImageViewTouchBase extends ImageView {

    // 图片适配视图的矩阵(含旋转)
    protected Matrix mBaseMatrix = new Matrix();
    // 在适配基础上的附加变换
    protected Matrix mSuppMatrix = new Matrix();
    /**
     * Holds the product of base and supp. Each getImageViewMatrix call overwrites it, so every
     * caller gets this same object back.
     */
    private final Matrix mDisplayMatrix = new Matrix();

    // 当前显示的图片
    protected final RotateBitmap mBitmapDisplayed = new RotateBitmap(null, 0);

    // 图片最多放大到视图适配的倍数
    private static final float MAX_FIT_SCALE = 2.0f;

    /**
     * Holds at most one pending call, and a later deferral replaces an earlier one, so only the
     * latest image is set after layout.
     */
    private Runnable mOnLayoutRunnable = null;

    public ImageViewTouchBase(Context context) {
        super(context);
        init();
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // MATRIX scale type is required, because otherwise ImageView ignores setImageMatrix and
        // scales the image itself.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Runnable r = mOnLayoutRunnable;
        if (r != null) {
            // Cleared before running, so a run that has to defer again (width still zero) keeps
            // its new runnable.
            mOnLayoutRunnable = null;
            r.run();
        }
        if (mBitmapDisplayed.getBitmap() != null) {
            getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // A plain bitmap is recorded with rotation 0, so getProperBaseMatrix fits it unrotated.
        setImageBitmap(bitmap, 0);
    }

    private void setImageBitmap(Bitmap bitmap, int rotation) {
        super.setImageBitmap(bitmap);
        mBitmapDisplayed.setBitmap(bitmap);
        mBitmapDisplayed.setRotation(rotation);
    }

    /**
     * 显示图片并重新计算适配矩阵; resetSupp为true时清除附加变换. 视图尚未布局时推迟到onLayout
     */
    public void setImageRotateBitmapResetBase(final RotateBitmap bitmap, final boolean resetSupp) {
        final int viewWidth = getWidth();
        if (viewWidth <= 0) {
            mOnLayoutRunnable = new Runnable() {
                public void run() {
                    setImageRotateBitmapResetBase(bitmap, resetSupp);
                }
            };
            return;
        }

        if (bitmap.getBitmap() != null) {
            getProperBaseMatrix(bitmap, mBaseMatrix);
            setImageBitmap(bitmap.getBitmap(), bitmap.getRotation());
        } else {
            mBaseMatrix.reset();
            setImageBitmap(null);
        }

        if (resetSupp) {
            mSuppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
    }

    // 图片坐标到视图坐标的矩阵
    protected Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    /**
     * 区域角点图标的半径, 绘制和刷新区域按此外扩, 使图片边上的角点不被裁掉
     */
    protected float getOffset() {
        return HightlightRegion.PEAKSIZE;
    }

    // 旋转后按比例居中, 放大不超过MAX_FIT_SCALE
    private void getProperBaseMatrix(RotateBitmap bitmap, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();

        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        matrix.reset();
        if (w <= 0 || h <= 0) {
            return;
        }

        // Example: a 1080x1920 view and a 400x300 bitmap at 90 degrees give w=300 and h=400. Both
        // ratios (3.6 and 4.8) are capped to 2, so scale is 2 and the translation is
        // ((1080-600)/2, (1920-800)/2) = (240, 560).
        float widthScale = Math.min(viewWidth / w, MAX_FIT_SCALE);
        float heightScale = Math.min(viewHeight / h, MAX_FIT_SCALE);
        float scale = Math.min(widthScale, heightScale);

        matrix.postConcat(bitmap.getRotateMatrix());
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
    }
}
