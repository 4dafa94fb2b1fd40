/*
 * Content view for a pager page. It keeps the owning PageScrollView and hands each tap to that
 * view's abstract onPageTap, so subclasses decide what a tap does.
 */
package com.fenvavia.xinshoushu.pager;

import android.content.Context;
import android.view.ViewGroup;

import com.fenvavia.xinshoushu.beans.SignatureObj;
import com.fenvavia.xinshoushu.config.ConfigManager;

final class PageBodyView extends PageContentView {

    private PageScrollView pageView;

    PageBodyView(PageScrollView pageView, Context context, ViewGroup.LayoutParams layoutParams, ConfigManager configManager, int holderWidth, SignatureObj signatureObj) {
        super(context, layoutParams, configManager, holderWidth, signatureObj);
        this.pageView = pageView;
    }

    @Override
    public final void onTap() {
        pageView.onPageTap();
    }
}
