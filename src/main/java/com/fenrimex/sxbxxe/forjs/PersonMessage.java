/*
 * Returns the mobile number, certificate number and ffoid given at construction. After
 * setAppPage(false) it returns empty strings until the flag is set true again.
 */
package com.fenrimex.sxbxxe.forjs;

import android.webkit.JavascriptInterface;

/**
 * H5 平台页的 JS 对象 "cjb"：页面读取打开它的用户信息（手机号、证件号、页面 id）；
 * 转到别的主机的页面后读到空串
 */
public class PersonMessage {
    private String mobile;
    private String certNum;
    private String ffoid;
    /**
     * volatile because the WebView calls the getters on its own background thread, so a change
     * made on another thread must be seen there.
     */
    private volatile boolean appPage = true;

    public PersonMessage(String mobile, String certNum, String ffoid) {
        this.mobile = mobile;
        this.certNum = certNum;
        this.ffoid = ffoid;
    }

    public void setAppPage(boolean appPage) {
        this.appPage = appPage;
    }

    @JavascriptInterface
    public String getMobile() {
        return appPage ? mobile : "";
    }

    @JavascriptInterface
    public String getCertNum() {
        return appPage ? certNum : "";
    }

    @JavascriptInterface
    public String getFfoid() {
        return appPage ? ffoid : "";
    }
}
