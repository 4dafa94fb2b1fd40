/*
 * Records pen strokes drawn on a view and turns them into bitmaps for the signature dialogs. Touch
 * events build SignatureStroke objects into the strokes list, and onDraw, renderStrokes and
 * renderCropped all paint that list through drawStrokes, so what is shown and what is exported
 * come from the same data. undo, clear and setStrokes edit the list and redraw, and getStrokes
 * returns its contents as an array so a later pad can start from them. With a positive line
 * spacing, onDraw first draws grey ruled lines under the writing.
 */
package com.fenvavia.xinshoushu.beans;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.fenvavia.xinshoushu.pager.SignatureStroke;

import java.util.ArrayList;

/**
 * The writing area of both signature dialogs: records the pen strokes made on it and renders them
 * to bitmaps. With a line spacing it draws ruled lines to write along.
 */
final class SignaturePadView extends View {
    /**
     * Strokes in the order drawn; undo drops the last one, and the stroke being drawn is already
     * in this list.
     */
    private final ArrayList<SignatureStroke> strokes = new ArrayList<SignatureStroke>();
    private final Paint strokePaint = new Paint();
    private final Paint linePaint = new Paint();
    /**
     * The stroke under the finger, null between touches; move and up events add points to it.
     */
    private SignatureStroke current;
    private final int penColor;
    private final float penWidth;
    private int lineSpacing;

    SignaturePadView(Context context, int penColor, float penWidth) {
        super(context);
        this.penColor = penColor;
        this.penWidth = penWidth;
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(1);
    }

    void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    boolean isEmpty() {
        return strokes.isEmpty();
    }

    void clear() {
        strokes.clear();
        current = null;
        invalidate();
    }

    /** Removes the last stroke. */
    void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    SignatureStroke[] getStrokes() {
        return strokes.toArray(new SignatureStroke[strokes.size()]);
    }

    /**
     * Puts the given stroke objects themselves into the list in place of what was there; null
     * leaves the pad empty.
     */
    void setStrokes(SignatureStroke[] previous) {
        strokes.clear();
        if (previous != null) {
            for (SignatureStroke stroke : previous) {
                strokes.add(stroke);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new SignatureStroke(penColor, penWidth);
                current.addPoint(event.getX(), event.getY());
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    // The points batched since the last event are added first, so fast strokes
                    // keep their shape.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        current.addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    current.addPoint(event.getX(), event.getY());
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    current = null;
                }
                break;
            // A cancelled touch keeps the points already added to the stroke.
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
            // Other actions are not consumed.
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lineSpacing > 0) {
            // Lines start one spacing down: a spacing of 80 on a 300-pixel pad gives lines at 80,
            // 160 and 240.
            for (int y = lineSpacing; y < getHeight(); y += lineSpacing) {
                canvas.drawLine(0, y, getWidth(), y, linePaint);
            }
        }
        drawStrokes(canvas);
    }

    private void drawStrokes(Canvas canvas) {
        for (SignatureStroke stroke : strokes) {
            strokePaint.setColor(stroke.color);
            strokePaint.setStrokeWidth(stroke.width);
            // A tap with only one point is drawn as a dot.
            if (stroke.size() == 1) {
                canvas.drawPoint(stroke.getX(0), stroke.getY(0), strokePaint);
            } else {
                canvas.drawPath(stroke.toPath(), strokePaint);
            }
        }
    }

    /** The strokes on a transparent bitmap of the pad's size. */
    Bitmap renderStrokes() {
        // The size is at least 1 because createBitmap rejects zero, for example before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        drawStrokes(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The strokes cut to their bounds and scaled by scale, on a transparent bitmap; null when
     * nothing was written.
     */
    Bitmap renderCropped(float scale) {
        if (strokes.isEmpty()) {
            return null;
        }
        RectF bounds = strokes.get(0).getBounds();
        for (SignatureStroke stroke : strokes) {
            bounds.union(stroke.getBounds());
        }
        Rect crop = new Rect();
        // Grows the float bounds out to whole pixels.
        bounds.roundOut(crop);
        // A 401×150 crop at scale 0.5 gives Math.round(200.5)=201 by 75.
        int width = Math.max(Math.round(crop.width() * scale), 1);
        int height = Math.max(Math.round(crop.height() * scale), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling comes before translating, so the shift is in pad pixels and a point at crop.left
        // lands at x 0.
        canvas.scale(scale, scale);
        canvas.translate(-crop.left, -crop.top);
        drawStrokes(canvas);
        return bitmap;
    }
}
