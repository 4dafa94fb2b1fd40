/*
 * Finds a view's position relative to a chosen ancestor by adding up getLeft/getTop of the view
 * and each parent above it, stopping below that ancestor. getPoint gives the view's center and
 * getBounds its measured rectangle, both in that ancestor's coordinates. destory drops the
 * ancestor reference.
 */
package com.altanex.view.scan.target;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewTarget implements Target {

    private final View mView;
    private ViewParent mViewRoot;

    public ViewTarget(View view, ViewParent viewRoot) {
        mView = view;
        mViewRoot = viewRoot;
    }

    @Override
    public Point getPoint() {
        // The center is the offset plus half the measured size, using integer division: left
        // offset 40 and width 101 give 40 + 50 = 90.
        int x = getX(mViewRoot, mView) + (mView.getMeasuredWidth() / 2);
        int y = getY(mViewRoot, mView) + (mView.getMeasuredHeight() / 2);
        return new Point(x, y);
    }

    @Override
    public Rect getBounds() {
        int x = getX(mViewRoot, mView);
        int y = getY(mViewRoot, mView);
        return new Rect(
                x,
                y,
                x + mView.getMeasuredWidth(),
                y + mView.getMeasuredHeight()
        );
    }

    @Override
    public void destory() {
        // With the root cleared, later walks no longer stop early and keep adding offsets until a
        // null or non-ViewGroup parent.
        mViewRoot = null;
    }

    private int getX(ViewParent viewRoot, View v) {
        // A null view has offset 0; otherwise, a view at left 10 inside a parent at left 20 whose
        // parent is the root gets 10 + 20 = 30.
        return v != null ? v.getLeft() + getParentX(viewRoot, v.getParent()) : 0;
    }

    private int getParentX(ViewParent viewRoot, ViewParent parentLast) {
        int result = 0;
        // A null parent, the root itself or a non-ViewGroup parent adds 0, which ends the walk.
        if (parentLast != null && parentLast != viewRoot && parentLast instanceof ViewGroup) {
            result = ((ViewGroup) parentLast).getLeft();
            // The walk recurses only while the next parent is not the root, so the root's own
            // offset is never included.
            if (viewRoot != parentLast.getParent())
                result += getParentX(viewRoot, parentLast.getParent());
            else
                return result;
        }
        return result;
    }

    private int getY(ViewParent viewRoot, View v) {
        return v != null ? v.getTop() + getParentY(viewRoot, v.getParent()) : 0;
    }

    private int getParentY(ViewParent viewRoot, ViewParent parentLast) {
        int result = 0;
        if (parentLast != null && parentLast != viewRoot && parentLast instanceof ViewGroup) {
            result = ((ViewGroup) parentLast).getTop();
            if (viewRoot != parentLast.getParent())
                result += getParentY(viewRoot, parentLast.getParent());
            else
                return result;
        }
        return result;
    }
}
