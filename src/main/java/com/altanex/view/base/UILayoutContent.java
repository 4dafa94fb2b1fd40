/*
 * Wraps a view and the parent it should appear in, and shows or hides it without adding it twice.
 * The constructor stores both and then calls the subclass's initView, so that hook runs before the
 * subclass constructor body and sees none of its fields set yet. Hiding only sets the view to GONE
 * and leaves it attached to the parent.
 */
package com.altanex.view.base;

import android.view.View;
import android.view.ViewGroup;

public abstract class UILayoutContent {
    protected View mViewUILayout;
    protected ViewGroup mParentViewGoup;

    public UILayoutContent(ViewGroup parentViewGoup, View viewUI)
    {
        mParentViewGoup = parentViewGoup;
        mViewUILayout = viewUI;
        initUILayout();
    }

    protected abstract void initView(View viewUI);

    private void initUILayout()
    {
        initView(mViewUILayout);
    }

    public void showUILayout()
    {
        if (mViewUILayout == null || mParentViewGoup == null)
            return;
        // The child scan compares by identity, so a second show reuses the attached view instead
        // of calling addView again, which Android rejects for a view that already has a parent.
        if(!isAddToParentViewGroup())
            mParentViewGoup.addView(mViewUILayout);
        mViewUILayout.setVisibility(View.VISIBLE);
    }

    public void hideUILayout() {
        if(mViewUILayout != null)
            mViewUILayout.setVisibility(View.GONE);
    }

    public boolean isAddToParentViewGroup() {
        boolean result = false;
        if(mViewUILayout == null || mParentViewGoup == null)
            return result;
        for(int i=0;i<mParentViewGoup.getChildCount();i++) {
            View viewTemp = mParentViewGoup.getChildAt(i);
            if(viewTemp != null && viewTemp == mViewUILayout) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void destory() {

    }
}
