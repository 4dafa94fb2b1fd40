/*
 * Stacks two full-size children: a ClipZoomImageView that draws the photo through a matrix and
 * handles drag and pinch, and a ClipBorderView that darkens everything outside a square and
 * outlines it. Each computes the square from its own size and the shared padding: the side is the
 * width minus twice the padding, centred vertically. The two therefore agree only while they have
 * the same size. setTempPath prepares the photo for the image view, and clip() renders that view
 * and cuts the square out. Touches fall through the border view, which does not handle them, to
 * the image view.
 */
package com.fenrimex.sxbxxe.react.modules.headPortrait;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;

/**
 * 头像裁剪：照片可拖动、双指缩放，正方形框内的部分由 clip() 取出。
 */
public class ClipImageLayout extends RelativeLayout {
    private final ClipZoomImageView mZoomImageView;
    private final ClipBorderView mClipBorderView;
    /** 正方形框与左右边缘的距离(dp) */
    private int mHorizontalPadding = 20;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 20 dp to pixels once; both children get the pixel value. At density 3 this is
        // 60 px.
        mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mHorizontalPadding, getResources().getDisplayMetrics());
        mZoomImageView = new ClipZoomImageView(context, mHorizontalPadding);
        mClipBorderView = new ClipBorderView(context, mHorizontalPadding);
        // Added in this order so the border is drawn over the photo.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mZoomImageView, lp);
        addView(mClipBorderView, lp);
    }

    /** 载入拍好的照片(按屏幕大小缩小，按 EXIF 方向转正) */
    public void setTempPath(String path, Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size while halving again still leaves either side at least the screen
        // size. Example: a 4000×3000 photo on a 1080×1920 screen. At 2000 ≥ 1080 the sample
        // becomes 2; at 1000 < 1080 and 750 < 1920 the loop stops, so the photo decodes at about
        // 2000×1500.
        while (options.outWidth / (sample * 2) >= dm.widthPixels
                || options.outHeight / (sample * 2) >= dm.heightPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // An unreadable file gives -1 bounds, skips the loop, and ends here with the view
        // unchanged.
        if (bitmap == null) {
            return;
        }
        // Only the three plain rotations are applied; mirrored orientations, a missing tag or an
        // unreadable file keep the bitmap as decoded.
        int degree = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (IOException e) {
        }
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // Rotates with filtering into a new bitmap; for 90 and 270, width and height swap.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // The override below clears mInitialized, so each new photo starts out fitted to the
        // square again.
        mZoomImageView.setImageBitmap(bitmap);
    }

    /** 正方形框内的图片 */
    public Bitmap clip() {
        return mZoomImageView.clip();
    }

    /** 照片：初始铺满正方形框，拖动、缩放时不露出框内空白 */
    private static class ClipZoomImageView extends ImageView {
        private final int mHorizontalPadding;
        private final Matrix mMatrix = new Matrix();
        private final ScaleGestureDetector mScaleDetector;
        /**
         * Scale at which the photo just covers the square; pinch zoom stays between this and four
         * times it.
         */
        private float mMinScale = 1f;
        private boolean mInitialized = false;
        private float mLastX, mLastY;
        /**
         * Pointer count of the previous event; a change re-anchors the drag so adding or lifting a
         * finger does not make the photo jump.
         */
        private int mLastPointerCount;

        ClipZoomImageView(Context context, int horizontalPadding) {
            super(context);
            mHorizontalPadding = horizontalPadding;
            setScaleType(ScaleType.MATRIX);
            mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Clamps the factor so the new scale stays within [mMinScale, 4 × mMinScale].
                    // Example: mMinScale 0.5, current scale 1.8, factor 1.25 would give 2.25 > 2,
                    // so the factor becomes 2/1.8 ≈ 1.11 and the scale lands on 2.
                    float factor = detector.getScaleFactor();
                    float scale = currentScale();
                    if (scale * factor < mMinScale) {
                        factor = mMinScale / scale;
                    } else if (scale * factor > mMinScale * 4) {
                        factor = mMinScale * 4 / scale;
                    }
                    // Scales around the fingers' focus point, then keepCovered shifts the image
                    // back if an edge entered the square.
                    mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    keepCovered();
                    setImageMatrix(mMatrix);
                    return true;
                }
            });
        }

        @Override
        public void setImageBitmap(Bitmap bm) {
            super.setImageBitmap(bm);
            mInitialized = false;
            requestLayout();
        }

        private int side() {
            return getWidth() - 2 * mHorizontalPadding;
        }

        private RectF clipRect() {
            float top = (getHeight() - side()) / 2f;
            return new RectF(mHorizontalPadding, top, mHorizontalPadding + side(), top + side());
        }

        private float currentScale() {
            float[] values = new float[9];
            mMatrix.getValues(values);
            // MSCALE_X alone is the zoom because this matrix only ever gets uniform scales and
            // translations.
            return values[Matrix.MSCALE_X];
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Runs on a size change or after a new bitmap, and discards any zoom and pan the user
            // made.
            if ((changed || !mInitialized) && getDrawable() != null && getWidth() > 0) {
                int dw = getDrawable().getIntrinsicWidth();
                int dh = getDrawable().getIntrinsicHeight();
                // The larger ratio makes the shorter side fill the square. Example: a 2000×1500
                // photo and a 1000 px square give max(0.5, 0.667) = 0.667, about 1333×1000, so the
                // height fits and the width overflows.
                mMinScale = Math.max(side() / (float) dw, side() / (float) dh);
                mMatrix.reset();
                mMatrix.postScale(mMinScale, mMinScale);
                // Centres the scaled image; the square is centred too, so it starts fully covered.
                mMatrix.postTranslate((getWidth() - dw * mMinScale) / 2f, (getHeight() - dh * mMinScale) / 2f);
                setImageMatrix(mMatrix);
                mInitialized = true;
            }
        }

        /** 图片边界不进入正方形框 */
        private void keepCovered() {
            if (getDrawable() == null) {
                return;
            }
            RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            mMatrix.mapRect(rect);
            RectF clip = clipRect();
            float dx = 0, dy = 0;
            // Each axis is corrected on one side only. The scale never drops below mMinScale, so
            // the image is at least as large as the square and closing one gap cannot open the
            // opposite one.
            if (rect.left > clip.left) {
                dx = clip.left - rect.left;
            } else if (rect.right < clip.right) {
                dx = clip.right - rect.right;
            }
            if (rect.top > clip.top) {
                dy = clip.top - rect.top;
            } else if (rect.bottom < clip.bottom) {
                dy = clip.bottom - rect.bottom;
            }
            mMatrix.postTranslate(dx, dy);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The scale detector sees every event first. The drag uses the average of all
            // pointers, so a pinch also pans with the fingers' midpoint.
            mScaleDetector.onTouchEvent(event);
            float x = 0, y = 0;
            int count = event.getPointerCount();
            for (int i = 0; i < count; i++) {
                x += event.getX(i);
                y += event.getY(i);
            }
            x /= count;
            y /= count;
            // Re-anchoring here keeps the jump in the average, when the pointer count changes,
            // from counting as a move.
            if (count != mLastPointerCount) {
                mLastX = x;
                mLastY = y;
                mLastPointerCount = count;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    keepCovered();
                    setImageMatrix(mMatrix);
                    mLastX = x;
                    mLastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mLastPointerCount = 0;
                    break;
            }
            // Always consumes the event so the view keeps receiving the whole gesture.
            return true;
        }

        Bitmap clip() {
            // Draws the view with its current matrix into a full-size bitmap, then copies the
            // square out. The result is side × side screen pixels, not the photo's own resolution.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            RectF clip = clipRect();
            return Bitmap.createBitmap(bitmap, (int) clip.left, (int) clip.top, side(), side());
        }
    }

    /** 正方形框：框外半透明遮罩，框线白色 */
    private static class ClipBorderView extends View {
        private final int mHorizontalPadding;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mBorderWidth;

        ClipBorderView(Context context, int horizontalPadding) {
            super(context);
            mHorizontalPadding = horizontalPadding;
            mBorderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                    context.getResources().getDisplayMetrics());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Same square formula as ClipZoomImageView, computed from this view's own size.
            int side = getWidth() - 2 * mHorizontalPadding;
            float top = (getHeight() - side) / 2f;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.parseColor("#aa000000"));
            // Full-width strips above and below the square, then the left and right margins beside
            // it, leaving the square unmasked.
            canvas.drawRect(0, 0, getWidth(), top, mPaint);
            canvas.drawRect(0, top + side, getWidth(), getHeight(), mPaint);
            canvas.drawRect(0, top, mHorizontalPadding, top + side, mPaint);
            canvas.drawRect(getWidth() - mHorizontalPadding, top, getWidth(), top + side, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(mBorderWidth);
            // The outline belongs to this view only, so clip(), which draws just the image view,
            // does not contain it.
            canvas.drawRect(mHorizontalPadding, top, getWidth() - mHorizontalPadding, top + side, mPaint);
        }
    }
}
