/*
 * An image view that lays a draggable four-corner crop region over the shown bitmap, and can draw
 * a second bitmap over a top strip. The region's corners live in view coordinates inside
 * HightlightRegion. setRegion turns raw-image points into view points: it multiplies by a scale,
 * then maps them through the image matrix. getRegion and getRegionF undo both steps. Touch
 * handling picks a corner or a border on down, moves it on each move, and tidies the region and
 * notifies the listener on up. A change of orientation saves the region in raw coordinates, and
 * onLayout puts it back through the new matrix.
 */
package com.pelrofen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pelrofen.scanner.ScannerEngine;

import java.util.Arrays;

@SuppressLint("NewApi")
public class ImageEditView extends ImageViewTouchBase implements MyDispatchListener {

    @SuppressWarnings("unused")
    private static final String TAG = "ImageEditView";

    /**
     * Stays null until setDrapPoint is called; until then drawing skips the region and
     * onTouchEvent returns false whenever the region is visible.
     */
    private HightlightRegion mCropRegion;// 裁边区域

    private static final int MODE_MOVE_NULL = 0;// 不在区域内
    private static final int MODE_MOVE_POINT = 1;// 拖动点
    private static final int MODE_MOVE_BORDER = 2;// 拖动线
    private static final int MODE_MOVE_REGION = 3;// 拖动区域
    private int mMode = MODE_MOVE_NULL;
    private Bitmap bitmap_enhanced;
    /**
     * When false, onTouchEvent passes every event to the superclass, and onLayout does not restore
     * the last region.
     */
    private boolean mRegonVisible = true;

    private int height = 0;

    /**
     * Factor from raw image pixels to displayed bitmap pixels, set by setRegion; getRegion(false)
     * and getRegionF(false) divide by it to get raw values back.
     */
    private float mScale;

    private Paint mPaint;

    public boolean isRegionAvailable() {
        return mCropRegion.isAvailable();
    }

    public ImageEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewLayerType();
    }

    private void initViewLayerType() {
        // On newer API levels the view is drawn with a software layer, not a hardware one.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Records the starting orientation so onConfigurationChanged can tell a real rotation from
        // other configuration changes.
        mCurrentOrientation = this.getResources().getConfiguration().orientation;
    }

    public ImageEditView(Context context) {
        super(context);
        initViewLayerType();
    }

    private int mAbsorbDist = 20;// 吸附距离

    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    /**
     * Snapshot taken in raw image coordinates together with its scale, so it can be projected
     * again once the rotated layout has its own image matrix.
     */
    private float[] mBeforeChangeRegion;
    private float mBeforeScale;
    private boolean mIsAfterOrientationChanged = false;
    private int mCurrentOrientation;

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 屏幕方向变化时记录当前区域，在onLayout中恢复
        if (mCurrentOrientation != newConfig.orientation) {
            mCurrentOrientation = newConfig.orientation;
            mIsAfterOrientationChanged = true;
            // Taken here, before the new layout, while the image matrix still matches the corners
            // on screen; reading it after relayout would map them through the wrong matrix.
            mBeforeChangeRegion = getRegionF(false);
            mBeforeScale = mScale;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // If the superclass fails to draw, the error is logged and no overlay is drawn for this
        // frame.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            Log.e(TAG, "Exception=", e);
            return;
        }

        /**
         * Clip区域
         */

        canvas.save();
        if (mBitmapDisplayed != null && mBitmapDisplayed.getBitmap() != null) {
            // Clips to the bitmap bounds grown by getOffset on every side and mapped to view
            // space, so the region's lines and handles can reach just past the image edge but no
            // further.
            final float offset = getOffset();
            mTempRectF.set(0f - offset, 0f - offset, mBitmapDisplayed.getBitmap().getWidth() + offset,
                    mBitmapDisplayed.getBitmap().getHeight() + offset);
            getImageViewMatrix().mapRect(mTempRectF);
            canvas.clipRect(mTempRectF);
        }

        if (mCropRegion != null ) {
            // Colour and handle flags are pushed on every draw, so the setters take effect at the
            // next invalidate.
            mCropRegion.setLinePaintColor(mLinePaintColor);
            mCropRegion.enableDrawPoints(mEnableDrawPoints);
            if (mBitmapDisplayed != null && mBitmapDisplayed.getBitmap() != null) {
                mCropRegion.draw(canvas);
            }
        }

        canvas.restore();

        if (bitmap_enhanced == null) {
            return;
        }
        // The second bitmap is drawn with the image matrix but clipped to view rows 0 to height; a
        // divider line is then drawn one pixel below that strip when a paint exists.
        mTempRect.set(0, 0, getWidth(), height);
        canvas.save();
        canvas.clipRect(mTempRect);

        canvas.drawBitmap(bitmap_enhanced, getImageMatrix(), null);

        canvas.restore();
        if (mPaint != null)
        //画分割线
        {
            canvas.drawLine(0, height + 1, getWidth(), height + 1, mPaint);
        }

    }

    // 图片尺寸(绝对坐标)变换区域
    private void setRegion(float[] points, float scale, final boolean show) {
        Log.e(TAG, "setRegion: " + Arrays.toString(points));
        // points must hold four x,y pairs. Example: raw corner (400, 300) with scale 0.25 becomes
        // (100, 75) in bitmap pixels, and the image matrix then maps that into view pixels.
        float[] tmpPoints = new float[8];

        for (int i = 0; i < 8; i++) {
            tmpPoints[i] = points[i] * scale;
        }
        Matrix m = new Matrix(getImageMatrix());
        m.mapPoints(tmpPoints);

        // The bitmap rectangle in view space is passed to the region as its limits; with no bitmap
        // it is a zero-size rectangle.
        RectF imgBound = new RectF();
        int w = 0;
        int h = 0;
        if (mBitmapDisplayed.getBitmap() != null) {
            w = mBitmapDisplayed.getBitmap().getWidth();
            h = mBitmapDisplayed.getBitmap().getHeight();
        }
        imgBound.set(0f, 0f, w, h);
        m.mapRect(imgBound);

        if (mCropRegion != null ) {
            mCropRegion.setup(imgBound, tmpPoints);
        }
        // Only a shown region becomes mLastRegion, the one onLayout re-applies. The array itself
        // is kept by reference, and a hidden call leaves the previous one in place.
        if (show) {
            mRegonVisible = true;
            mLastRegion = points;
            mLastScale = scale;
        } else {
            mRegonVisible = false;
        }
        invalidate();
        // 缩放信息
        mScale = scale;
        // Example: scale 0.5 gives 20 / 0.5 = 40.
        mAbsorbDist = (int) (20f / mScale);
    }

    public void setFullRegion(final float scale, final String jpgPath) {
        final float[] points = new float[8];// 全选裁边区域
        int[] size = mRawImageBounds;
        // Corners run clockwise from top-left, using the last pixel index. A 4000x3000 image gives
        // (0,0), (3999,0), (3999,2999), (0,2999). With no raw bounds set, every corner stays at 0.
        if (size != null) {
            points[0] = 0;
            points[1] = 0;
            points[2] = size[0] - 1;
            points[3] = 0;
            points[4] = size[0] - 1;
            points[5] = size[1] - 1;
            points[6] = 0;
            points[7] = size[1] - 1;

        }

        setRegion(points, scale, true);
    }

    private float[] mLastRegion;
    private float mLastScale;

    /**
     * Re-projects the last shown region through the current image matrix, provided the region is
     * visible.
     */
    private void setLastRegion() {
        if (mRegonVisible && mLastRegion != null) {
            setRegion(mLastRegion, mLastScale, true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only when the view bounds changed, because view-space corners placed for the old
        // bounds would no longer sit over the same image pixels.
        if (changed) {
            if (mIsAfterOrientationChanged) {
                // The snapshot from before the rotation wins. If the region is hidden or there is
                // no snapshot, it falls back to the last shown region; the flag is cleared either
                // way so later layouts take the normal path.
                if (mRegonVisible && mBeforeChangeRegion != null) {
                    setRegion(mBeforeChangeRegion, mBeforeScale, true);
                } else {
                    setLastRegion();
                }
                mIsAfterOrientationChanged = false;
                Log.d(TAG, "onLayout after orientation changed");
            } else {
                setLastRegion();
            }
        }
    }

    /**
     * During a drag, onPreMove fires on every down. onClickPoint fires on a corner down and on
     * each corner move. onCornorChanged fires on up only if something moved, and onPostMove fires
     * on up and cancel.
     */
    public interface OnCornorChangeListener {
        // 区域变化回调接口
        public void onCornorChanged();

        // 点击点回调接口
        public void onClickPoint(float x, float y);

        // 点击点移动前接口
        public void onPreMove();

        // 点击点移动完成接口
        public void onPostMove();
    }

    private OnCornorChangeListener mCornorChangeListener;

    private float oldx;
    private float oldy;

    /**
     * Set during a move only when the region really changed, and read on ACTION_UP to decide
     * whether to tidy the region and notify the listener.
     */
    private boolean bUpdateHL = false;
    private int[] tmpRawImageRegion = new int[8];// MODE_MOVE_BORDER工程中用到的临时切边矩阵
    private RectF mImgRectF = new RectF();// MODE_MOVE_BORDER工程中用到的矩形区域
    /**
     * Rebuilt as the inverse of the image matrix on every touch event, so it maps view points into
     * bitmap pixels.
     */
    private Matrix mMatrix = new Matrix();// MODE_MOVE_BORDER工程中用到的变化矩阵

    Rect mTempRect = new Rect();
    RectF mTempRectF = new RectF();
    private boolean mEnableMove = true; // 拖动标记位
    private boolean mEnableDrawPoints = true; // 画角标志位
    private int mLinePaintColor = HightlightRegion.LINE_COLOR;//区域点线颜色

    /**
     * The region is captured in raw coordinates before the new bitmap resets the base matrix, then
     * projected again with the same scale; region decides whether it is shown and saved as the
     * last region.
     */
    public void rotate(final RotateBitmap bitmap, final boolean region) {
        float[] p = getRegionF(false);
        setImageRotateBitmapResetBase(bitmap,true);
        setRegion(p, mScale, region);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mRegonVisible) {
            return super.onTouchEvent(event);
        }

        // Returning false leaves the event unconsumed while dragging is disabled.
        if (!mEnableMove) {
            return false;
        }

        if (mCropRegion == null ) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();
        // The inverse is recomputed per event because the image matrix can change between events.
        mMatrix.reset();
        getImageMatrix().invert(mMatrix);
        float[] tmp = new float[2];
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int hit = mCropRegion.getHit(x, y);
                // 1~4为角点，5~8为边
                if (hit >= 1 && hit <= 4) {
                    mMode = MODE_MOVE_POINT;
                    oldx = x;
                    oldy = y;
                    Point p = mCropRegion.getPoint();
                    if (p != null) {
                        tmp[0] = p.x;
                        tmp[1] = p.y;
                        mMatrix.mapPoints(tmp);
                    }
                    mChildProcess = true;
                    // 点击点回调
                    if (mCornorChangeListener != null && p != null) {
                        mCornorChangeListener.onClickPoint(p.x, p.y);
                    }
                } else if (hit >= 5 && hit <= 8) {
                    mMode = MODE_MOVE_BORDER;
                    oldx = x;
                    oldy = y;
                    mChildProcess = true;
                } else {
                    mMode = MODE_MOVE_NULL;
                    mChildProcess = false;
                }
                // Fires on every down, even one that misses the region.
                if (mCornorChangeListener != null) {
                    mCornorChangeListener.onPreMove();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                switch (mMode) {
                    case MODE_MOVE_POINT:
                        // DrapPoint.
                        tmp[0] = x;
                        tmp[1] = y;
                        mMatrix.mapPoints(tmp);
                        // The dirty area is the union of the region's box before and after the
                        // move, so the old lines are erased and the new ones drawn without
                        // repainting the whole view.
                        Rect lastDirtyRect = getDirtyRect();
                        // The delta is in view pixels since the last handled event, and oldx and
                        // oldy are updated afterwards so each move applies only its own step.
                        mCropRegion.movePointBy(x - oldx, y - oldy);
                        Rect curDirtyRect = getDirtyRect();
                        curDirtyRect.union(lastDirtyRect);
                        invalidate(curDirtyRect);
                        Point p = mCropRegion.getPoint();
                        if (p != null) {
                            tmp[0] = p.x;
                            tmp[1] = p.y;
                            mMatrix.mapPoints(tmp);
                            if ((x - oldx != 0f) || (y - oldy != 0f)) {
                                bUpdateHL = true;
                            }
                        }
                        oldx = x;
                        oldy = y;
                        // 点击点回调
                        if (mCornorChangeListener != null && p != null) {
                            mCornorChangeListener.onClickPoint(p.x, p.y);
                        }
                        break;
                    case MODE_MOVE_BORDER:
                        // DrapBorder.
                        tmp[0] = x;
                        tmp[1] = y;
                        mMatrix.mapPoints(tmp);
                        // The border points are mapped to bitmap space, then divided by mScale and
                        // rounded to raw pixels. Example: bitmap x 250.4 with mScale 0.25 gives
                        // 1001.6, rounded to 1002.
                        float[] tmpReigonF = mCropRegion.getDragBorderPonits();
                        mMatrix.mapPoints(tmpReigonF);
                        int[] oldRawImageRegion = new int[8];// 当前切边矩阵
                        for (int i = 0; i < oldRawImageRegion.length; i++) {
                            oldRawImageRegion[i] = Math.round(tmpReigonF[i] / mScale);
                        }
                        int[] curRawImageRegion = new int[8];// 模拟移动切边矩阵
                        int[] touchPoint = new int[2];
                        touchPoint[0] = Math.round(tmp[0] / mScale);
                        touchPoint[1] = Math.round(tmp[1] / mScale);
                        int w = 0;
                        int h = 0;
                        if (mBitmapDisplayed.getBitmap() != null) {
                            w = mBitmapDisplayed.getBitmap().getWidth();
                            h = mBitmapDisplayed.getBitmap().getHeight();
                        }
                        // The touch must fall inside the bitmap grown by PEAKSIZE on each side.
                        // Otherwise the event is dropped and oldx and oldy stay put, so the next
                        // delta covers both events.
                        mImgRectF.set(-HightlightRegion.PEAKSIZE, -HightlightRegion.PEAKSIZE,
                                w + HightlightRegion.PEAKSIZE,
                                h + HightlightRegion.PEAKSIZE);
                        if (!mImgRectF.contains(tmp[0], tmp[1])) {// 更改之后的边不在图像内
                            break;
                        }
                        int result = ScannerEngine.adjustBound(oldRawImageRegion,
                                touchPoint, curRawImageRegion, 0);// -1表示该过程不能操作
                        // When the engine rejects the move, the border is shifted by the raw view
                        // delta instead. oldx, oldy and bUpdateHL are left unchanged, so the next
                        // delta is measured from the last accepted position.
                        if (result < 0) {
                            lastDirtyRect = getDirtyRect();
                            // only move surrounding dir without old disappear.
                            mCropRegion.moveBorderByOffset(x - oldx, y - oldy);
                            curDirtyRect = getDirtyRect();
                            curDirtyRect.union(lastDirtyRect);
                            invalidate(curDirtyRect);
                            break;
                        }
                        for (int i = 0; i < curRawImageRegion.length; i++) {
                            tmpRawImageRegion[i] = oldRawImageRegion[i];
                        }
                        float[] curBorderF = new float[8];// 当前线区域
                        // The engine's raw result is scaled back to bitmap pixels before clamping.
                        for (int i = 0; i < curRawImageRegion.length; i++) {
                            curBorderF[i] = curRawImageRegion[i] * mScale;
                        }
                        // Points outside the raw image are clamped to the bitmap edge. Example: w
                        // = 1000 and mScale 0.25 give a raw width of 4000, so raw x -5 becomes 0
                        // and raw x 4010 becomes 1000 bitmap pixels.
                        mImgRectF.set(0f, 0f, w / mScale, h / mScale);
                        for (int i = 0; i < curRawImageRegion.length; i += 2) { // 处理边界点超出图像
                            if (!mImgRectF.contains(curRawImageRegion[i], curRawImageRegion[i + 1])) {
                                if (curRawImageRegion[i] < 0) {
                                    curBorderF[i] = 0f;
                                }
                                if (curRawImageRegion[i] > w / mScale) {
                                    curBorderF[i] = w;
                                }
                                if (curRawImageRegion[i + 1] < 0) {
                                    curBorderF[i + 1] = 0f;
                                }
                                if (curRawImageRegion[i + 1] > h / mScale) {
                                    curBorderF[i + 1] = h;
                                }
                            }
                        }
                        // The clamped bitmap points are mapped back into view space for the
                        // region.
                        Matrix matrix = new Matrix(getImageMatrix());
                        matrix.mapPoints(curBorderF);
                        lastDirtyRect = getDirtyRect();
                        mCropRegion.updateRegion(curBorderF);
                        curDirtyRect = getDirtyRect();
                        curDirtyRect.union(lastDirtyRect);
                        invalidate(curDirtyRect);

                        bUpdateHL = true;
                        oldx = x;
                        oldy = y;
                        break;
                    case MODE_MOVE_REGION:
                        // DrapRegion.
                        mCropRegion.move(x - oldx, y - oldy);
                        oldx = x;
                        oldy = y;
                        Log.e(TAG, "MODE_MOVE_REGION");
                        break;
                    default:
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (bUpdateHL) {
                    if (mCornorChangeListener != null) {
                        // 更新回调接口
                        mCornorChangeListener.onCornorChanged();
                        bUpdateHL = false;
                    }
                    // Corner order is normalised once the drag ends rather than on every move.
                    mCropRegion.reorderRegion();
                    invalidate();
                }
                mMode = MODE_MOVE_NULL;
                if (mCornorChangeListener != null) {
                    mCornorChangeListener.onPostMove();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mCornorChangeListener != null) {
                    mCornorChangeListener.onPostMove();
                }
                break;
        }
        // Returning true for each action keeps later move and up events coming to this view.
        return true;
    }

    /**
     * 显示图片在视图上的矩形区域
     */
    Rect getDisplayedBitmapRect() {
        // The view-space rectangle is truncated to ints; it is null when no bitmap is shown.
        RectF imgRect = null;
        if (mBitmapDisplayed != null && mBitmapDisplayed.getBitmap() != null) {
            imgRect = new RectF(0f, 0f, mBitmapDisplayed.getBitmap().getWidth(),
                    mBitmapDisplayed.getBitmap().getHeight());
            getImageViewMatrix().mapRect(imgRect);
            return new Rect((int) imgRect.left, (int) imgRect.top, (int) imgRect.right, (int) imgRect.bottom);
        } else {
            return null;
        }
    }


    /**
     * 通过当前区域计算最小的Dirtyrect.
     *
     * @return dirtyRect.
     */
    private Rect getDirtyRect() {
        // Bounding box of the four drawn corners, grown by getOffset so handles and line width are
        // covered. Example: x values 10, 200, 190, 5 with offset 12 give left -7 and right 212.
        float[] tmp = mCropRegion.getDrawRegion();
        // calc left min.
        float left = tmp[0];
        for (int i = 0; i < tmp.length; i += 2) {
            if (tmp[i] < left) {
                left = tmp[i];
            }
        }
        // calc right max.
        float right = tmp[0];
        for (int i = 0; i < tmp.length; i += 2) {
            if (tmp[i] > right) {
                right = tmp[i];
            }
        }
        // calc top min.
        float top = tmp[1];
        for (int i = 1; i < tmp.length; i += 2) {
            if (tmp[i] < top) {
                top = tmp[i];
            }
        }
        // calc bottom max.
        float bottom = tmp[1];
        for (int i = 1; i < tmp.length; i += 2) {
            if (tmp[i] > bottom) {
                bottom = tmp[i];
            }
        }
        return new Rect((int) (left - getOffset()), (int) (top - getOffset()), (int) (right + getOffset()),
                (int) (bottom + getOffset()));
    }

    private boolean checkCropBounds(final int engineContext, final int[] wh, final int[] cropBounds) {

        int[] size = null;
        int valid = 0;
        try {
            // The engine first checks the quadrilateral against the raw width and height. Only
            // when it passes is a dewarp size requested, and the bounds count as croppable only if
            // that size is non-null.
            valid = ScannerEngine.isValidRect(cropBounds, wh[0], wh[1]);
            if (valid == 0) {
                Log.d(TAG, "valid == 0");
            } else {
                size = ScannerEngine.nativeDewarpImagePlaneForSize(engineContext, wh[0], wh[1], cropBounds);
                Log.d(TAG, "cropBounds " + Arrays.toString(cropBounds));
                if (size != null) {
                    Log.d(TAG, "size " + Arrays.toString(size));
                }
            }
        } catch (java.lang.UnsatisfiedLinkError e) {
            size = null;
            Log.e(TAG, "UnsatisfiedLinkError ", e);
        } catch (java.lang.NullPointerException e) {
            size = null;
            Log.e(TAG, "NullPointerException ", e);
        }

        if (size != null) {
            return true;
        } else {
            return false;
        }

    }

    // 回调函数注册
    public void setOnCornorChangeListener(OnCornorChangeListener onCornorChangeListener) {
        mCornorChangeListener = onCornorChangeListener;
    }

    private int[] mRawImageBounds;

    //原图尺寸，用来切边处理
    public void setRawImageBounds(final int[] wh) {
        // Kept by reference and read as width then height, both by setFullRegion and by the trim
        // check.
        mRawImageBounds = wh;
    }

    /**
     * 设置区域线条颜色
     */
    public void setLinePaintColor(final int colorValue) {
        mLinePaintColor = colorValue;
    }

    public void setDrapPoint(final int drapPointRes) {
        // Replaces any earlier region with a new one; the resource is handed to HightlightRegion
        // for its drag handles.
        mCropRegion = new HightlightRegion(this, drapPointRes);
    }

    //设置切边显示和区域设置
    public void setRegionVisibility(final boolean visible) {
        // When no region exists this does nothing, and mRegonVisible keeps its old value.
        if (mCropRegion != null ) {
            mCropRegion.setVisibility(visible);
            mCropRegion.setInvisible(!visible);
            mRegonVisible = visible;
            invalidate();
        }
    }

    public void setRegion(final float[] points, final float scale) {
        setRegion(points, scale, true);
    }

    public boolean isRegionVisible() {
        return mRegonVisible;
    }

    /**
     * 给出在RectRegion的切边区域
     *
     * @param draw true外部使用,相对于显示bitmap,false 相对于输出bitmap(相对原始bitmap)
     */
    public int[] getRegion(final boolean draw) {
        // Corners go from view to bitmap space through the inverse matrix and are reordered. With
        // draw false they are also divided by mScale into raw pixels. The int cast truncates
        // toward zero, so 1001.9 becomes 1001.
        float[] tmp = new float[8];
        if (mCropRegion != null ) {
            tmp = mCropRegion.getDrawRegion();
        }
        int[] r;
        Matrix m = new Matrix();
        getImageMatrix().invert(m);
        m.mapPoints(tmp);
        HightlightRegion.reorder(tmp);
        if (!draw) {
            for (int i = 0; i < 8; i++) {
                tmp[i] /= mScale;
            }
        }
        r = new int[tmp.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = (int) tmp[i];
        }
        return r;
    }

    /**
     * 给出在RectRegion的切边区域
     *
     * @param draw true外部使用,相对于显示bitmap,false 相对于输出bitmap(相对原始bitmap)
     */
    public float[] getRegionF(final boolean draw) {
        // Same mapping as getRegion but without reordering or truncation, so saved snapshots do
        // not drift from rounding when projected again.
        float[] tmp = new float[8];
        if (mCropRegion != null ) {
            tmp = mCropRegion.getDrawRegion();
        }
        Matrix m = new Matrix();
        getImageMatrix().invert(m);
        m.mapPoints(tmp);
        if (!draw) {
            for (int i = 0; i < 8; i++) {
                tmp[i] /= mScale;
            }
        }
        return tmp;
    }

    public boolean isCanTrim(final int engineContext) {
        // The region is checked in raw pixels against the raw image size given to
        // setRawImageBounds.
        int[] cropBounds = getRegion(false);
        return checkCropBounds(engineContext, mRawImageBounds, cropBounds);
    }

    public void loadDrawBitmap(final Bitmap bitmap) {
        // The bitmap is wrapped with rotation 0 and the base matrix is reset; the region is not
        // projected again here.
        RotateBitmap rotateBitmap = new RotateBitmap(bitmap,0);
        setImageRotateBitmapResetBase(rotateBitmap,true);
    }

    /**
     * 设置显示绘制的描点
     */
    public void showDrawPoints(boolean isShow) {
        mEnableDrawPoints = isShow;
        invalidate();
    }

    /**
     * 是否允许拖动
     *
     * @param enable
     */
    public void enableMovePoints(boolean enable) {
        mEnableMove = enable;
    }

    private boolean mChildProcess = true;

    @Override
    public boolean isDispatchEvent2Children() {
        // Reports whether dragging is enabled, so event dispatch to children follows the same
        // switch as enableMovePoints.
        return mEnableMove;
    }

}
