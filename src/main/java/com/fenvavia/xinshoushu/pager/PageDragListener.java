/*
 * Seek bar callback that turns each drag step into a scroll of the owning view's content. The
 * start and end of a drag do nothing.
 */
package com.fenvavia.xinshoushu.pager;

import com.fenvavia.xinshoushu.Interface.PageCallback;

final class PageDragListener implements PageCallback {
    private PageScrollView pageView;

    PageDragListener(PageScrollView pageView) {
        this.pageView = pageView;
    }

    @Override
    public final void onDragStart() {
    }

    @Override
    public final void onDragProgress(int page) {
        // The value is handed to scrollToProgress as received. This reads the package-private
        // content field, which the public PageScrollView constructor sets.
        pageView.content.scrollToProgress(page);
    }

    @Override
    public final void onDragEnd() {
    }
}
