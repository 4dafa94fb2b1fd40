/*
 * Keeps the WebViewActivity it was built with; the static CameraCallBack takes a request code,
 * result code and Intent, with an empty body.
 */
package com.fenrimex.sxbxxe.forjs;

import android.content.Intent;

import com.fenrimex.sxbxxe.ui.WebViewActivity;

/**
 * H5 平台页的 JS 对象 "general"。代码只用到它的构造和相机结果入口（请求码 467680）；
 * 页面调用的方法与发起该请求的一方都不在代码中，因此结果无处可交。
 */
public class General {
    private WebViewActivity activity;

    public General(WebViewActivity activity) {
        this.activity = activity;
    }

    public static void CameraCallBack(int requestCode, int resultCode, Intent data) {
    }
}
