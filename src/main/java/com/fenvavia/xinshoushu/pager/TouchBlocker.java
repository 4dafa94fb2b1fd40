/*
 * Consumes every touch sent to the view it is set on by always returning true, so those touches go
 * no further.
 */
package com.fenvavia.xinshoushu.pager;

import android.view.MotionEvent;
import android.view.View;

final class TouchBlocker implements View.OnTouchListener {

    private PageScrollView pageView;

    TouchBlocker(PageScrollView pageView) {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
