/*
 * Draws a circle that shows the part of a bitmap under a touch point, with a white crosshair and
 * ring, in the top-left or top-right corner of the view. setImage supplies the bitmap and reads
 * the size values. update maps a touch from view coordinates into image coordinates, picks the
 * corner and shows the view. onDraw clips to the circle and draws the image shifted so that the
 * point lands in the centre. dismiss hides it again.
 */
package com.pelrofen.imageprocessdemo;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * <b>用于处理放大功能</b>
 */
public class MagnifierView extends View {
    private static final String TAG = "MagnifierView";

    /**
     * These sizes are static, so setImage on any instance replaces them for every instance. The
     * values shown apply only until it runs.
     */
    private static float RADIUS = 60;
    private static float FINGURE_WIDTH = 60;
    private static float BOTTOM_HEIGHT = 90;
    Bitmap mImage;
    Bitmap mBg;

    float mPointX;
    float mPointY;
    /**
     * The square top-left zone that sends the circle to the right. After setImage it is 3 ×
     * RADIUS, for example 180 when RADIUS is 60.
     */
    private float mOffset;

    Matrix mMatrix = new Matrix();
    Path mPath = new Path();

    /**
     * A negative centre means the circle is hidden, and onDraw draws nothing.
     */
    float cx = -1, cy = -1;
    boolean isRect;
    int mRotate = 0;

    float imgWidth;
    float imgHeight;

    float mStart1X, mStart1Y;

    public MagnifierView(Context context) {
        super(context);
        initViewLayerType();
    }

    public MagnifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewLayerType();
    }

    public MagnifierView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViewLayerType();
    }

    /**
     * Call before update. Until then mOffset is 0, so figureCenter always picks the left corner.
     */
    public void setImage(Bitmap image, RectF bound) {
        mImage = image;
        imgWidth = bound.right;
        imgHeight = bound.bottom;

        if (mBg == null) {
            try {
                // When decoding runs out of memory, the caller's image is used in its place;
                // onDetachedFromWindow checks for this before recycling.
                mBg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_done);
            } catch (OutOfMemoryError err) {
                mBg = image;
            }
        }
        RADIUS = getResources().getDimension(R.dimen.magnifier_radius);
        BOTTOM_HEIGHT = getResources().getDimension(R.dimen.dock_bar_height);

        FINGURE_WIDTH = RADIUS;

        mOffset = FINGURE_WIDTH + 2 * RADIUS;
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initViewLayerType() {
        // Uses software rendering so that the circular clipPath in onDraw is supported.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // mBg is set to null after recycling, so the next setImage decodes it again. When its
        // decode ran out of memory, mBg is the caller's image, which is not this view's to recycle.
        if (mBg != mImage) {
            recycleBitmap(mBg);
        }
        mBg = null;
    }

    private void recycleBitmap(Bitmap bitmapRec) {
        if (null != bitmapRec && !bitmapRec.isRecycled()) {
            bitmapRec.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cx < 0 || cy < 0 || null == mImage || mImage.isRecycled()) {
            return;
        }

        mMatrix.reset();
        // Moves the image point onto the centre. For example, a point at (300,400) with the centre
        // at (60,65) is translated by (-240,-335). The rotation then pivots on the centre, so the
        // point stays there.
        mMatrix.postTranslate(-mPointX + cx, -mPointY + cy);
        mMatrix.postRotate(mRotate, cx, cy);
        mPath.reset();
        // The clip radius is RADIUS-6, and the 4-wide ring at RADIUS-4 covers RADIUS-6 to
        // RADIUS-2, which hides the clipped edge.
        mPath.addCircle(cx, cy, RADIUS - 6, Path.Direction.CW);

        canvas.save();

        try {
            canvas.clipPath(mPath, Region.Op.INTERSECT);
        } catch (UnsupportedOperationException err) {
            // This frame still draws without the clip, so the black fill covers the whole view;
            // only later frames use the software layer.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(mImage, mMatrix, null);
        canvas.restore();

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawLine(cx - 10, cy, cx + 10, cy, paint);
        canvas.drawLine(cx, cy - 10, cx, cy + 10, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4);
        canvas.drawCircle(cx, cy, RADIUS - 4, paint);
    }

    public void update(float x, float y, int rotation, Matrix matrix) {
        final float[] posArr = new float[2];
        posArr[0] = x;
        posArr[1] = y;
        Matrix m = new Matrix();
        // If the matrix cannot be inverted, m stays the identity and the touch point is used
        // unchanged.
        matrix.invert(m);
        m.mapPoints(posArr);

        mPointX = posArr[0];
        mPointY = posArr[1];

        mRotate = rotation;

        figureCenter(x, y);

        invalidate();

        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    public void dismiss() {
        cx = cy = -1;
        invalidate();
        setVisibility(GONE);
    }

    /**
     * <b>设置放大镜的中心点位置</b>
     * 
     * @param x
     * @param y
     */
    private void figureCenter(float x, float y) {
        // 当手指在左上角的区域中, 放大镜的位置就放在右上角, 否则放在左上角
        if (x < mOffset && y < mOffset) {
            // For example, with a view width of 720 and RADIUS 60, the centre is (655,65). The
            // left placement has no 5-pixel margin on its x.
            cx = getWidth() - RADIUS - 5;
            cy = RADIUS + 5;

        } else {
            cx = RADIUS;

            cy = RADIUS + 5;
        }
    }
}
