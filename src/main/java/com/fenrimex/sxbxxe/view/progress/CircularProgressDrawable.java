/*
 * A ValueAnimator runs from 0 to 360 degrees each second, linearly and forever; each update stores
 * the angle and invalidates, and draw paints a 270-degree arc from that angle while the animator
 * is started. A pending end listener is also the stop request: the repeat callback sees it at the
 * next turn boundary and calls stop, which cancels the animator and hands the listener the
 * drawable. start clears any pending listener, so a restart drops a stop that had not happened
 * yet.
 */
package com.fenrimex.sxbxxe.view.progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Indeterminate spinner: an arc turning round. progressiveStop lets the current turn finish, then
 * stops and tells the listener.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

	public interface OnEndListener {
		void onEnd(CircularProgressDrawable drawable);
	}

	/**
	 * Arc length in degrees; the other 90 degrees form the gap.
	 */
	private static final int SWEEP = 270;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private final float strokeWidth;
	private final ValueAnimator rotation;
	private float angle = 0;
	private OnEndListener onEndListener = null;

	public CircularProgressDrawable(int color, float strokeWidth) {
		this.strokeWidth = strokeWidth;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);
		rotation = ValueAnimator.ofFloat(0f, 360f);
		rotation.setDuration(1000);
		rotation.setInterpolator(new LinearInterpolator());
		rotation.setRepeatCount(ValueAnimator.INFINITE);
		rotation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				angle = (Float) animation.getAnimatedValue();
				invalidateSelf();
			}
		});
		rotation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationRepeat(Animator animation) {
				// Stopping only on a repeat makes the arc end where a full turn completes instead
				// of mid-turn.
				if (onEndListener != null) {
					stop();
				}
			}
		});
	}

	@Override
	public void start() {
		onEndListener = null;
		if (!rotation.isStarted()) {
			rotation.start();
		}
	}

	@Override
	public void stop() {
		rotation.cancel();
		// The listener is taken and cleared before it is called, so each progressiveStop leads to
		// at most one onEnd, and a listener that calls start or progressiveStop finds a cleared
		// field.
		OnEndListener l = onEndListener;
		onEndListener = null;
		// After cancel, isRunning is false, so this redraw paints nothing and the arc disappears.
		invalidateSelf();
		if (l != null) {
			l.onEnd(this);
		}
	}

	@Override
	public boolean isRunning() {
		return rotation.isStarted();
	}

	public void progressiveStop(OnEndListener listener) {
		onEndListener = listener;
		// When the animator is not started there is no repeat to wait for, so the listener is
		// called at once.
		if (!isRunning()) {
			stop();
		}
	}

	@Override
	protected void onBoundsChange(Rect b) {
		super.onBoundsChange(b);
		// Inset by half the stroke so the stroke's outer edge stays inside the bounds: with stroke
		// 6 and bounds 0 to 100, the arc runs on 3 to 97.
		float half = strokeWidth / 2;
		bounds.set(b.left + half, b.top + half, b.right - half, b.bottom - half);
	}

	@Override
	public void draw(Canvas canvas) {
		if (isRunning()) {
			canvas.drawArc(bounds, angle, SWEEP, false, paint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Translucent because the arc covers only part of the bounds.
		return PixelFormat.TRANSLUCENT;
	}
}
