/*
 * Loads the URL from the intent's "url" extra into the Cordova web view and swaps a loading view
 * and a tap-to-reload view around the page. Page events arrive through the LibCordovaInterface
 * callbacks. onPageStarted finishes the activity with that URL as its result once a URL containing
 * "home.html?" begins loading. onPageError sets iserror so that the next onPageFinished keeps the
 * error view up. visibleLoadingView is the one place that toggles the views, and it needs the
 * loadingView and reloadView that createProgressView and createReloadView fill in.
 */
package com.fenrimex.sxbxxe.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenrimex.sxbxxe.R;
import com.fenrimex.sxbxxe.ui.base.BaseCordovaActivity;
import com.fenrimex.sxbxxe.util.LogHelper;
import com.talsaria.util.SystemBarTintManager;

public class RevisitWebViewActivity extends BaseCordovaActivity {
    /**
     * Marker that isHomeUrl searches for, matching at any index above zero.
     */
    private final static String RETURN_URL = "home.html?";

    private View reloadView;
    RelativeLayout loadingView;
    ImageView ivLoading;
    /**
     * Set by onPageError and cleared at each onPageStarted, so an error only affects the load it
     * happened in.
     */
    private boolean iserror = false;

    /**
     * BaseCordovaActivity.onCreate calls this after init and after the progress and reload views
     * are added, so appView exists when loadUrl runs.
     */
    @Override
    protected void _onCreate(Bundle savedInstanceState) {
        helper.pushActivity();
        initView();
        launchUrl = getIntent().getStringExtra("url");
        LogHelper.e(TAG, launchUrl);
        loadUrl(launchUrl);
    }

    private void initView() {
        setStatusBar(R.color.bg_blue);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusBar(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(color);//通知栏所需颜色
            SystemBarTintManager.setFitsSystemWindows(this);
        }
    }

    @Override
    public boolean isSplash() {
        return false;
    }

    @Override
    public void setSplash(ImageView imageView) {

    }

    @Override
    public void onPageCreate() {

    }

    /**
     * finish does not end this method, so for the home URL the loading view is still shown while
     * the activity closes.
     */
    @Override
    public void onPageStarted(WebView webview, String url) {
        boolean home = isHomeUrl(url);
        if (home) {
            Intent intent = new Intent();
            intent.putExtra("url", url);
            // The caller receives the home URL under "url" in its onActivityResult data.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        iserror = false;
        LogHelper.e(TAG, "onPageStarted...");
        visibleLoadingView(page_start, url);
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        LogHelper.e(TAG, "onPageFinished...");
        // After an error LibCordovaHandler withholds this call, so onPageError shows the error screen.
        if (iserror) {
            visibleLoadingView(page_error, url);
        } else {
            visibleLoadingView(page_finished, url);
        }
    }

    @Override
    public void onPageError(WebView webview, int errorCode, String description, String failingUrl) {
        LogHelper.e(TAG, "onReceivedError...");
        iserror = true;
        visibleLoadingView(page_error, failingUrl);
    }

    @Override
    public boolean isBackHistory() {
        return false;
    }

    @Override
    public void onPageProgress(WebView webview, int newProgress) {

    }

    /**
     * Both the app cache and LOAD_NO_CACHE are turned off, so pages are fetched fresh on each
     * load. DOM storage and the web database stay on for page scripts.
     */
    @Override
    public void setWebSettings(WebSettings webSettings) {
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);// 不支持缩放
        webSettings.setAppCacheEnabled(false);// 不开启缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
    }

    @Override
    public void onPageTimeout(WebView webview, String url) {

    }

    /**
     * The loading_progress layout's iv_loading drawable must be an AnimationDrawable, or this cast
     * throws.
     */
    @Override
    public View createProgressView(ViewGroup root) {
        loadingView = (RelativeLayout) getLayoutInflater().inflate(R.layout.loading_progress, root, false);
        ivLoading = (ImageView) loadingView.findViewById(R.id.iv_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) ivLoading.getDrawable();
        animationDrawable.start();
        return loadingView;
    }

    /**
     * appView stays hidden after an error until the reloaded page reaches page_finished. The
     * reload view itself is hidden again by the next onPageStarted.
     */
    @Override
    public View createReloadView(ViewGroup root) {
        reloadView = getLayoutInflater().inflate(R.layout.cordova_reload, root, false);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    appView.reload();
                }
            }
        });
        return reloadView;
    }

    @Override
    public View createTitleView(ViewGroup root) {
        return null;
    }

    /**
     * page_start shows the loading view and leaves appView as it was. page_error and
     * page_no_internet hide the page and the loader and show the reload view. page_finished shows
     * only the page, and any other tag changes nothing. A null or empty url becomes "" so
     * startsWith can't fail. Any about: URL counts as finished, so about:blank never leaves the
     * loader or error view showing.
     */
    private void visibleLoadingView(int tag, String url) {
        if (TextUtils.isEmpty(url)) {
            url = "";
        }
        if (url.startsWith("about:")) {
            tag = page_finished;
        }
        if (tag == page_start) {
            loadingView.setVisibility(View.VISIBLE);
            reloadView.setVisibility(View.GONE);
        } else if (tag == page_error || tag == page_no_internet) {
            appView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.VISIBLE);
        } else if (tag == page_finished) {
            appView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
        }
    }

    /**
     * The check is index > 0, not >= 0, so "home.html?x=1" on its own does not match but
     * "a/home.html?x=1" does. A null url gives false.
     */
    private boolean isHomeUrl(String url) {
        boolean is = false;

        if (url != null) {
            int index = url.indexOf(RETURN_URL);
            if (index > 0) {
                is = true;
            }
        }
        return is;
    }
}
