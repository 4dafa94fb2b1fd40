/*
 * Exercises ImageEditView at a fixed 400 by 400 size with real native graphics. It draws the view
 * with no image loaded and checks how the crop region reacts to a border drag that ends in a
 * cancel.
 */
package com.pelrofen.view;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelrofen.imageprocessdemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditViewTest {

    /**
     * The drag-point drawable is set before layout, and the bitmap is optional so the empty state
     * can be drawn.
     */
    private static ImageEditView laidOut(Bitmap bitmap) {
        ImageEditView view = new ImageEditView(RuntimeEnvironment.getApplication());
        view.setDrapPoint(R.drawable.dragpoint);
        if (bitmap != null) {
            view.loadDrawBitmap(bitmap);
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        return view;
    }

    /**
     * Sends the event straight to onTouchEvent with equal down and event times and no modifier
     * state, then recycles it to the pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void drawsBeforeAnImageIsLoaded() {
        laidOut(null).draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void touchOutsideTheRegionAfterACancelledBorderDragMovesNothing() {
        ImageEditView view = laidOut(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        view.setRawImageBounds(new int[]{800, 800});
        // raw region at scale 0.5: view corners (20,20) (100,20) (100,100) (20,100)
        view.setRegion(new float[]{40, 40, 200, 40, 200, 200, 40, 200}, 0.5f);
        // The first gesture grabs the right border at its midpoint, x 100 and y halfway between 20
        // and 100, and ends with CANCEL instead of UP.
        touch(view, MotionEvent.ACTION_DOWN, 100, 60); // right border's midpoint
        touch(view, MotionEvent.ACTION_MOVE, 90, 60);
        touch(view, MotionEvent.ACTION_CANCEL, 90, 60);
        int[] afterDrag = view.getRegion(false);

        // A later gesture far from every handle leaves the region exactly as the cancelled drag
        // left it, showing the border grabbed before the cancel is no longer held.
        touch(view, MotionEvent.ACTION_DOWN, 350, 350); // far from every corner and midpoint
        touch(view, MotionEvent.ACTION_MOVE, 340, 350);
        touch(view, MotionEvent.ACTION_UP, 340, 350);
        assertArrayEquals(afterDrag, view.getRegion(false));
    }
}
