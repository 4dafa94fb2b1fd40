/*
 * Draws outline rectangles around faces the camera detects, as one of the overlay drawers the
 * focus view calls each frame. updateFaces maps each face rectangle into preview pixels, flips it
 * when the camera is mirrored, and replaces the stored list. draw paints the stored rectangles and
 * returns their union as the area to redraw, or null when there are no faces. An empty faces array
 * clears the list.
 */
package com.fenvavia.xinshoushu.hardware.camera;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import java.util.ArrayList;

/**
 * 在视图上绘制人脸区域矩形
 * 
 */
@SuppressLint("NewApi")
public final class FaceRectDrawer implements OverlayDrawer {
	private static int strokeColor = Color.GREEN;

	/**
	 * One Paint shared by all instances; it reads strokeColor once when the class loads, so a
	 * later change to strokeColor does not reach it.
	 */
	private static final Paint strokePaint;

	static {
		strokePaint = new Paint();
		strokePaint.setStrokeWidth(5);
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(strokeColor);
		strokePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * 设置人脸识别矩形框颜色
	 * 
	 * @param strokeColor
	 */
	private static void setStrokeColor(int strokeColor) {
		FaceRectDrawer.strokeColor = strokeColor;
	}

	private boolean hasFaces = false;
	private Rect bounds = new Rect();

	private ArrayList faceRects = new ArrayList();
	private int previewWidth, previewHeight;

	/**
	 * Both preview sizes come from one argument, so faces are mapped onto a square of side
	 * previewWidth.
	 */
	public FaceRectDrawer(int previewWidth) {
		this.previewWidth = previewWidth;
		this.previewHeight = previewWidth;
	}

	/**
	 * 计算摄像头显示预览界面上人脸区域和预览界面的映射关系
	 * 
	 * @param width
	 *            预览界面宽度
	 * @param height
	 *            预览界面高度
	 * @param orig
	 *            原始区域
	 * @param dst
	 *            映射坐标
	 * @param mirror
	 */
	private static void mapFaceRect(int width, int height, Rect orig, Rect dst, boolean mirror) {

		// Face detection rect maps a -1000 to 1000 grid to the preview area,
		// except for additionally being mirrored on the front camera, so it's
		// not just a simple scaling.
		Matrix matrix = new Matrix();
		// With width and height 1000: x -1000 scales to -500 and shifts to 0, and x 1000 maps to
		// 1000; when mirrored, x -1000 maps to 1000 instead.
		matrix.setScale(mirror ? -1 : 1, 1);
		matrix.postScale(width / 2000f, height / 2000f);
		matrix.postTranslate(width / 2f, height / 2f);

		RectF rect = new RectF(orig);
		// mapRect stores the bounding box of the result, so after a mirror flip left is still less
		// than right.
		matrix.mapRect(rect);

		// 传递映射后参数
		dst.left = (int) rect.left;
		dst.top = (int) rect.top;
		dst.right = (int) rect.right;
		dst.bottom = (int) rect.bottom;
	}

	@Override
	public final Rect draw(Canvas canvas) {
		if (hasFaces) {
			// 绘制所有人脸区域
			Paint paint = strokePaint;
			ArrayList facesList = this.faceRects;
			Rect bounds = this.bounds;
			// Bounds start empty each frame so only the current faces are reported as the area to
			// redraw.
			bounds.setEmpty();
			for (int i = 0, count = facesList.size(); i < count; i++) {
				Rect rect = (Rect) facesList.get(i);
				canvas.drawRect(rect, paint);
				bounds.union(rect);
			}
			// The same bounds object is returned each time, and the next draw call overwrites it.
			return bounds;
		} else {
			return null;
		}
	}

	@Override
	public final void show() {
		// show only sets the flag; it adds no rectangles, so draw paints whatever list is already
		// stored.
		if (!hasFaces) {
			hasFaces = true;
		}
	}

	/**
	 * 更新脸部区域
	 * 
	 * @param faces
	 *            脸部区域数据
	 * @param mirror
	 *            是否镜像
	 */
	public final void updateFaces(Camera.Face[] faces, boolean mirror) {
		// Each call replaces the whole list with one new Rect per face.
		if (faces.length > 0) {
			faceRects.clear();
			for (int i = 0, width = previewWidth, height = previewHeight; i < faces.length; i++) {
				Rect adjustedRect = new Rect();
				mapFaceRect(width, height, faces[i].rect, adjustedRect, mirror);
				faceRects.add(adjustedRect);
			}
			hasFaces = true;
		} else {
			faceRects.clear();
			hasFaces = false;
		}
	}
}
