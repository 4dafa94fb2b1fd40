/*
 * Describes a target by a center point and a bounding rectangle, plus a call that releases it.
 */
package com.altanex.view.scan.target;

import android.graphics.Point;
import android.graphics.Rect;

public interface Target {
    Point getPoint();

    Rect getBounds();

    void destory();
}
