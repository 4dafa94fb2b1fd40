/*
 * Lays a translucent mask over its whole area and clears a shape out of it around a target view.
 * Each frame onDraw fills a cached offscreen bitmap with the mask colour, hands the shape a
 * clear-mode paint, and then copies the bitmap onto the real canvas. setTargetView builds a
 * ViewTarget and a CircleShape for the view. Global-layout listeners on this view and on the
 * target keep the shape's position in step with layout. destory turns off rendering and releases
 * the target and the bitmap.
 */
package com.altanex.view.scan.scannerview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.altanex.view.scan.shape.CircleShape;
import com.altanex.view.scan.shape.Shape;
import com.altanex.view.scan.target.Target;
import com.altanex.view.scan.target.ViewTarget;

/**
 * 镂空View
 */
public class HollowOutView extends RelativeLayout {
	private Paint mEraser;
	private int mMaskColour;
	private int mOldWidth;
	private int mOldHeight;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Shape mShape;
	private Target mTarget;
	private View mTargetView;
	private UpdateOnGlobalLayout mLayoutListener;
	private int mXPosition;
	private int mYPosition;
	private int mShapePadding = 0;
	private boolean mShouldRender = false;

	public HollowOutView(Context context) {
		super(context);
		init(context);
	}

	public HollowOutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HollowOutView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public HollowOutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		// ViewGroups skip onDraw by default, so without this the mask would never be painted.
		setWillNotDraw(false);
		mLayoutListener = new UpdateOnGlobalLayout();
		this.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
		// The leading 88 is the alpha byte, so the mask is black at 136 of 255 opacity and the
		// content behind it stays partly visible.
		mMaskColour = Color.parseColor("#88000000");
		setShouldRender(true);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mShouldRender) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			if (width > 0 && height > 0) {
				// The offscreen bitmap is rebuilt only on the first draw or when the measured size
				// changes, and the old one is recycled so its pixel memory is freed.
				if (mBitmap == null || mCanvas == null || mOldHeight != height || mOldWidth != width) {
					if (mBitmap != null) {
                        mBitmap.recycle();
                    }
					mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					mCanvas = new Canvas(mBitmap);
				}
				
				mOldWidth = width;
				mOldHeight = height;
				
				// Without this clear, the translucent fill would blend over the last frame, which
				// would darken the mask and leave the previous hole half-filled.
				mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				mCanvas.drawColor(mMaskColour);
				
				if (mEraser == null) {
					mEraser = new Paint();
					mEraser.setColor(Color.WHITE);
					// CLEAR makes every pixel this paint touches fully transparent whatever its
					// colour, so shapes drawn with it punch holes in the mask.
					mEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					mEraser.setFlags(Paint.ANTI_ALIAS_FLAG);
				}
				
				if (mShape != null)
					mShape.draw(mCanvas, mEraser, mXPosition, mYPosition, mShapePadding);
				
				canvas.drawBitmap(mBitmap, 0, 0, null);
			}
		}
	}
	
	public void setTargetView(View view) {
		// A null view or the view already set is ignored, so this method cannot remove the current
		// target.
		if (view != null && mTargetView != view) {
			mTargetView = view;
			
			if (mTargetView != null) {
				mTarget = new ViewTarget(mTargetView, this);
				updatePosition();
				setShape(new CircleShape(mTarget));
			}

			// This listener removes itself on its first callback, so it refreshes the position and
			// shape once, after the target's first layout. Before API 16 the removal method has
			// its older name.
			mTargetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					mTargetView.getHeight();
					mTargetView.getWidth();
					mTargetView.getLeft();
					mTargetView.getTop();
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						mTargetView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						mTargetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					updatePosition();
					updateShape();
				}
			});
		}
	}
	
	private class UpdateOnGlobalLayout implements ViewTreeObserver.OnGlobalLayoutListener {
		@Override
		public void onGlobalLayout() {
			updatePosition();
			updateShape();
		}
	};
	
	/**
	 * These coordinates are what onDraw passes to the shape as the hole's position.
	 */
	void setPosition(Point point) {
		setPosition(point.x, point.y);
	}
	
	void setPosition(int x, int y) {
		mXPosition = x;
		mYPosition = y;
	}
	
	void updatePosition() {
		if (mTarget != null) {
			Point targetPoint = mTarget.getPoint();
			setPosition(targetPoint);
		}
	}
	
	private void setShapePadding(int padding) {
		mShapePadding = padding;
	}
	
	private void setShouldRender(boolean shouldRender) {
		mShouldRender = shouldRender;
	}

	private void setMaskColour(int maskColour) {
		mMaskColour = maskColour;
	}
	
	public void setShape(Shape mShape) {
		this.mShape = mShape;
	}

	public void updateShape() {
		if (mShape != null && mTarget != null) {
			mShape.updateTarget(mTarget);
		}
	}

	/**
	 * Once mShouldRender is false, onDraw draws nothing more, including the mask.
	 */
	public void destory() {
		mShouldRender = false;
		if (mTarget != null) {
			mTarget.destory();
			mTarget = null;
		}
		if (mBitmap != null)
			mBitmap.recycle();
	}
}
