/*
 * Handles touches on the previous and next buttons of a PageScrollView. Pressing a button swaps in
 * its pressed image. Lifting or cancelling restores the normal image, pages the content one way
 * and moves the seek bar to the page that was returned.
 */
package com.fenvavia.xinshoushu.pager;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.fenvavia.xinshoushu.config.ConfigManager;

final class ScrollButtonTouchListener implements View.OnTouchListener {
    private final ConfigManager config;
    private final PageSeekBar seekBar;
    private final ImageButton upButton;
    private final ImageButton downButton;
    private PageScrollView pageView;

    ScrollButtonTouchListener(PageScrollView pageView, ImageButton upButton, ConfigManager configManager, PageSeekBar pageSeekBar, ImageButton downButton) {
        this.pageView = pageView;
        this.upButton = upButton;
        this.config = configManager;
        this.seekBar = pageSeekBar;
        this.downButton = downButton;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.equals(this.upButton)) {
            // Returning true on ACTION_DOWN keeps the following events of the gesture coming to
            // this listener.
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                view.setBackgroundDrawable(this.config.getScrollUpPressed());
                return true;
            } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP || motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                view.setBackgroundDrawable(this.config.getScrollUp());
                int currentPage = this.pageView.content.pageUp();
                // A page of zero or below resets the seek bar to 0. Any other page is passed to
                // setPageProgress with 100.
                if (currentPage <= 0) {
                    this.seekBar.setProgress(0);
                } else {
                    this.seekBar.setPageProgress(currentPage, 100, false);
                }
            } else {
                // Other actions, such as ACTION_MOVE, are consumed without effect.
                return true;
            }
        } else if (view.equals(this.downButton)) {
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                view.setBackgroundDrawable(this.pageView.config.getScrollDownPressed());
                return true;
            } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP || motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                view.setBackgroundDrawable(this.pageView.config.getScrollDown());
                // A cancel also turns the page, just as a release does.
                int nextPage = this.pageView.content.pageDown();
                this.seekBar.setPageProgress(nextPage, 100, false);
            } else {
                return true;
            }
        }
        // This is reached after a page change and for views other than the two buttons.
        return false;
    }
}
