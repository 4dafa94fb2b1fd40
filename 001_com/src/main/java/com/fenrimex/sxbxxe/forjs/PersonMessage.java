package com.fenrimex.sxbxxe.forjs;

import android.webkit.JavascriptInterface;

/**
 * H5 平台页的 JS 对象 "cjb"：页面读取打开它的用户信息（手机号、证件号、页面 id）
 */
public class PersonMessage {
    private String mobile;
    private String certNum;
    private String ffoid;

    public PersonMessage(String mobile, String certNum, String ffoid) {
        this.mobile = mobile;
        this.certNum = certNum;
        this.ffoid = ffoid;
    }

    @JavascriptInterface
    public String getMobile() {
        return mobile;
    }

    @JavascriptInterface
    public String getCertNum() {
        return certNum;
    }

    @JavascriptInterface
    public String getFfoid() {
        return ffoid;
    }
}
