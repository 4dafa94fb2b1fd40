/*
 * Reads the title, message and url extras, hands them to MobUtils.oneKeyShare with a null last
 * argument, then finishes at once, so this screen never shows content of its own.
 */
package com.fenrimex.sxbxxe.ui;

import android.os.Bundle;

import com.fenrimex.sxbxxe.ui.base.BaseActivity;
import com.talsaria.share.MobUtils;

/**
 * 分享页：把 JS 传来的标题、内容和链接交给一键分享（分享面板是分享 SDK 自己的界面），随后关闭。
 * extras：title、message、url
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        String message = getIntent().getStringExtra("message");
        String url = getIntent().getStringExtra("url");
        MobUtils.oneKeyShare(this, title, message, url, null);
        finish();
    }
}
