/*
 * A custom view that draws overlays over the camera preview, forwards detected faces to a
 * face-rectangle drawer and starts a focus when tapped. Each onDraw asks every overlay drawer to
 * paint, joins the areas they report, and schedules a delayed redraw of just that area, so drawing
 * repeats for as long as some drawer reports an area. A tap moves focusState from idle to focusing
 * and asks the camera session to focus, with a callback to this view. The session comes from
 * setController, and taps start no focus until it is set. init posts its setup to the UI thread.
 */
package com.fenvavia.xinshoushu.hardware.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public final class CameraFocusView extends View implements FaceListener {
	private static final int FOCUS_RING_SIZE = 30;
	private static final int ALPHA_OPAQUE = 255;
	/**
	 * Delay between scheduled redraws; 1000 / 33 gives about 30 redraws per second.
	 */
	private static final int REDRAW_DELAY_MS = 33;

	private static final int STATE_IDLE = 0;
	private static final int STATE_FOCUSING = 1;

	/**
	 * Only the low 8 bits hold the focus state; onTouchEvent compares and replaces just those bits
	 * and keeps the others.
	 */
	int focusState = STATE_IDLE;

	FocusManager focusManager;

	/**
	 * Holds OverlayDrawer objects; onDraw casts each element, so anything else added here fails
	 * there.
	 */
	ArrayList drawables = new ArrayList();
	private CameraSession cameraController; // camera

	// face recognition
	FaceRectDrawer faceRectDrawer;

	/**
	 * Reused by every onDraw call so no Rect is allocated per frame.
	 */
	private Rect dirtyRect = new Rect();

	private CameraFocusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private CameraFocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CameraFocusView(Context context) {
		super(context);
		init();
	}

	/**
	 * 在UI线程上执行初始化
	 */
	private void init() {
		// 在UI线程上执行
		post(new InitTask(this));
	}

	/**
	 * 执行对焦操作
	 */
	private void focusCamera() {

		cameraController.focus(FocusManager.getFocusMode(), new FocusCallback(this));
	}

	/**
	 * 设置摄像头控制对象
	 */
	@Override
	public final void setController(CameraSession cameraController) {
		this.cameraController = cameraController;
	}

	/**
	 * 处理人脸识别操作
	 */
	@Override
	public final void onFacesDetected(Camera.Face[] faces) {
		if (faceRectDrawer != null) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			// Reads which way the session's camera faces so the face rectangles can be flipped to
			// match the preview.
			Camera.getCameraInfo(cameraController.getCameraId(), info);
			// 前置摄像头时需要镜像
			boolean mirror = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
			faceRectDrawer.updateFaces(faces, mirror);

			// 触发当前界面重绘操作
			invalidate();
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 重置
		Rect dirtyRect = this.dirtyRect;
		// Clearing first keeps the last frame's area from adding up; union of an empty Rect with r
		// gives r.
		dirtyRect.setEmpty();

		// 遍历视图并让其更新绘制区域
		ArrayList drawables = this.drawables;
		for (int i = 0, count = drawables.size(); i < count; i++) {
			// A drawer returns null when it drew nothing, and that drawer adds nothing to the
			// redraw area.
			Rect r = ((OverlayDrawer) drawables.get(i)).draw(canvas);
			if (r != null) {
				dirtyRect.union(r);
			}
		}
		// Schedules the next frame for only the drawn area; if every drawer returned null the area
		// stays empty.
		postInvalidateDelayed(REDRAW_DELAY_MS, dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_UP:
				// 点击屏幕触发自动聚焦
				int x = Math.round(event.getX());
				int y = Math.round(event.getY());
				// Taps while a focus is still running are ignored for focusing, but the view is
				// still invalidated below.
				if ((focusState & 0xFF) == STATE_IDLE && cameraController != null) {
					// Clears the low byte and sets it to focusing, for example 0x100 becomes
					// 0x101.
					focusState = focusState & ~0xFF | STATE_FOCUSING;

					focusManager.setFocusPoint(x, y);
					focusManager.startFocus();

					// 通知相机开始聚焦
					cameraController.focus(FocusManager.getFocusMode(), new FocusCallback(this));
				}
				break;
		}
		// 重绘当前聚焦点
		invalidate();
		// Returning true for every event, ACTION_DOWN included, keeps this view receiving the
		// later ACTION_UP that triggers focus.
		return true;
	}
}
