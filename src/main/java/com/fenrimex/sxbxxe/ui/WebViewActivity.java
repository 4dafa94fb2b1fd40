/*
 * Shows an outside web page in a WebView, with a title bar, back and close buttons, a loading
 * overlay, a reload view and an optional progress bar. onCreate binds the views, tints the status
 * bar and configures the WebView and its clients in initView. It then reads the PlatformEntity
 * extra in initData, registers the "general" and "cjb" JavaScript objects and loads the URL. Page
 * callbacks drive visibleLoadingView through the iserror flag. File-chooser requests from the page
 * open the camera, whose result comes back through onActivityResult to the stored upload callback.
 * Every way of closing reports to HybridDevice.platformCallBack before finish.
 */
package com.fenrimex.sxbxxe.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.trinea.android.common.util.FileUtils;

import com.fenrimex.sxbxxe.R;
import com.fenrimex.sxbxxe.config.Constants;
import com.fenrimex.sxbxxe.entity.PlatformEntity;
import com.fenrimex.sxbxxe.forjs.General;
import com.fenrimex.sxbxxe.forjs.PersonMessage;
import com.fenrimex.sxbxxe.react.modules.device.HybridDevice;
import com.fenrimex.sxbxxe.util.SDCardUtil;
import com.talsaria.util.SystemBarTintManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 打开外部链接
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity {
    private static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Request code for the camera opened by takePicture; onActivityResult handles it and returns
     * early.
     */
    private static final int CAMERA_WEBVIEW = 0;
    /**
     * A RESULT_OK reply for this request code reloads the page.
     */
    private static final int JIQIWANG = 101010;
    @BindView(R.id.close)
    TextView close;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.iv_loading)
    ImageView ivLoading;
    @BindView(R.id.loadingView)
    RelativeLayout loadingView;
    @BindView(R.id.reloadView)
    RelativeLayout reloadView;
    @BindView(R.id.appView)
    WebView appView;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.backArrow)
    ImageView backArrow;//返回按钮图标
    @BindView(R.id.dialog_img)
    ImageView dialogImg;

    private String showBack;
    private String appHost;//打开页面的主机，只有它的页面可读用户信息
    /**
     * On each page start it is told whether the current page is on appHost.
     */
    private PersonMessage personMessage;
    /**
     * True when the title contains 新单回访; in that case, reaching a page whose URL contains
     * home.html closes the screen.
     */
    private boolean goodVoice = false;
    /**
     * Set by onReceivedError, cleared at each page start and read when the page finishes.
     */
    private boolean iserror = false;

    //页面加载状态标识
    private int page_start = 999;
    /**
     * page_start and these codes select a branch in visibleLoadingView; only equality between them
     * matters.
     */
    private int page_finished = 1000;
    private int page_timeout = 1001;
    private int page_error = 1002;
    private int page_no_internet = 1003;

    @BindView(R.id.webViewProgress)
    LinearLayout webViewProgress;
    @BindView(R.id.webProgressBar)
    ProgressBar webProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        // The views must be bound before initView and initData touch them.
        ButterKnife.bind(this);
        setStatusBar();
        initView();
        initData();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusBar() {
        // From KitKat on, the status bar is made translucent and tinted with bg_blue through
        // SystemBarTintManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.bg_blue);
            SystemBarTintManager.setFitsSystemWindows(this);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // The platformInfo extra must be present, and its showBack and title must be non-null,
        // since both are dereferenced below.
        PlatformEntity info = (PlatformEntity) intent.getSerializableExtra("platformInfo");

        String mobile = info.getMobile();
        String certNum = info.getCertNum();
        String url = info.getUrl();
        showBack = info.getShowBack();
        Log.d(TAG, url);
        String titleString = info.getTitle();
        String ffoid = info.getFfoid();
        title.setText(titleString);
        // Any value other than "yes" hides the arrow and the close button and turns the back
        // button into a close button labelled 关闭.
        if (!showBack.equals("yes")) {//隐藏返回按钮，只显示关闭按钮
            backArrow.setVisibility(View.INVISIBLE);
            close.setVisibility(View.INVISIBLE);
            back.setText("关闭");
        }

        //判断是否为新单回访
        goodVoice = titleString.contains("新单回访");
        // Both JavaScript objects are added before loadUrl, so the first page already sees them.
        appView.addJavascriptInterface(new General(this), "general");
        // The host of the first URL decides which later pages count as the app's own.
        appHost = Uri.parse(url).getHost();
        personMessage = new PersonMessage(mobile, certNum, ffoid);
        appView.addJavascriptInterface(personMessage, "cjb");

        appView.loadUrl(url);
    }

    /**
     * 关闭按钮
     */
    @OnClick(R.id.close)
    public void close() {
        // Closing always reports an empty JSON object to the caller.
        HybridDevice.platformCallBack("{}");
        finish();
    }

    /**
     * 返回按钮
     */
    @OnClick(R.id.back)
    public void back() {
        // When the back button is hidden, back closes just like close; otherwise it steps back in
        // history and closes only on the first page.
        if (!showBack.equals("yes")) {//如果不显示返回按钮，则返回按钮变成关闭，直接关闭界面
            HybridDevice.platformCallBack("{}");
            finish();
        } else {
                if (appView.canGoBack()) {
                    appView.goBack();
                } else {
                    HybridDevice.platformCallBack("{}");
                    finish();
                }
        }
    }

    /**
     * 重新加载
     */
    @OnClick(R.id.reload)
    public void reload() {
        // Reloading does not itself show the WebView; the WebView reappears once the page finishes
        // without error.
        appView.reload();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        // Initial state: the page is visible and both overlays are hidden; the page callbacks
        // switch them later.
        appView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        // The loading image drawable must be an AnimationDrawable, or this cast fails.
        AnimationDrawable animationDrawable = (AnimationDrawable) ivLoading
                .getDrawable();
        animationDrawable.start();
        appView.requestFocusFromTouch();
        appView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 设置浏览器支持
        WebSettings settings = appView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);                             //禁止双指缩放
        settings.setSupportZoom(false);                                     //禁止缩放
        settings.setJavaScriptEnabled(true);                                // 支持js
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // 不使用缓存
        settings.setAppCacheEnabled(false);
        // Together with the disabled app cache, this sends every load to the network instead of
        // any cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置存储本地数据
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Remote debugging of web contents is enabled only in non-production builds, from KitKat
        // on.
        if (!Constants.isPro()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 开启自动测试/调试
                if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
        }
        appView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A 新单回访 page that reaches home.html hands that URL back and closes; the remaining
                // steps still run for this page start.
                if (goodVoice && url.contains("home.html")) {
                    HybridDevice.platformCallBack(url);
                    finish();
                }
                iserror = false;
                String host = Uri.parse(url).getHost();
                // Hosts are compared ignoring case; if the first URL had no host, only pages
                // without a host count as app pages.
                personMessage.setAppPage(appHost == null ? host == null : appHost.equalsIgnoreCase(host));
                visibleLoadingView(page_start, url);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                // A failed load still reaches onPageFinished, so the flag decides between the
                // reload view and the normal view.
                if (iserror) {
                    visibleLoadingView(page_error, url);
                } else {
                    visibleLoadingView(page_finished, url);
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("$title", title.getText().toString());
                        // Each page that finishes without error is reported as a screen view with
                        // the bar title, and any analytics error is ignored.
                        SensorsDataAPI.sharedInstance(WebViewActivity.this).trackViewScreen(url, properties);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                iserror = true;
            }
        });
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                // Confirming at once and returning true means the page's alert shows no dialog and
                // its script continues.
                result.confirm();
                return true;
            }

            // For Android 5.0
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // The callback is kept until onActivityResult answers it; returning true promises
                // that answer.
                mFilePathCallback = filePathCallback;
                takePicture();
                return true;
            }

            // Older WebView versions call these openFileChooser forms; the shorter forms fill in
            // an empty accept type and capture.
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                takePicture();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {
                openFileChooser(uploadMsg, acceptType, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // For example, a URL with progress=true at 40 shows the bar at 40 and hides it at
                // 100; other URLs never touch the bar.
                if (isDisney(view.getUrl())) {//只有带参数progress=true的网页才显示进度条
                    if (newProgress == 100) {//当进度为100时隐藏
                        webViewProgress.setVisibility(View.GONE);
                    } else {
                        if (webViewProgress.getVisibility() == View.GONE)
                            webViewProgress.setVisibility(View.VISIBLE);
                        webProgressBar.setProgress(newProgress);//设置进度值
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        };
        appView.setWebChromeClient(webChromeClient);
    }

    //只有特定的链接才显示progressBar
    private boolean isDisney(String url) {
        if (TextUtils.isEmpty(url)) return false;
        boolean isVisible = url.contains("progress=true");
        return isVisible;
    }

    private void visibleLoadingView(int msgtype, String url) {
        if (TextUtils.isEmpty(url)) url = "";
        // An about: URL, such as a blank page, is always treated as finished, so it never shows
        // the loading or reload view.
        if (url.startsWith("about:")) msgtype = page_finished;
        if (msgtype == page_start) {
            // Pages with progress=true rely on the progress bar instead of the loading overlay.
            if (isDisney(url)) {
                loadingView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }
            reloadView.setVisibility(View.GONE);
        } else if (msgtype == page_error || msgtype == page_no_internet) {
            // The WebView stays hidden until a later page finishes without error.
            appView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.VISIBLE);
            // For progress=true pages, neither the page nor the reload view is left visible.
            if (isDisney(url)) {
                reloadView.setVisibility(View.GONE);
            }
        } else if (msgtype == page_finished) {
            appView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
        }
    }

    /**
     * File choosers before Lollipop take one Uri, while Lollipop and later take an array; each
     * callback is answered once and then cleared.
     */
    private ValueCallback mUploadMessage;
    @SuppressLint("NewApi")
    private ValueCallback<Uri[]> mFilePathCallback;

    private void takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // A fresh random file name under PHOTOS_PATH keeps each capture separate, and its
            // folders are created first.
            String fileN = SDCardUtil.PHOTOS_PATH + UUID.randomUUID().toString() + ".jpg";
            FileUtils.makeDirs(fileN);
            File photoFile = new File(fileN);
            if (photoFile.exists()) {
                photoFile.delete();
            }
            // Kept because the camera writes to this file and may return no data Uri.
            imageUri = Uri.fromFile(photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            takePictureIntent.putExtra("autofocus", true);
            takePictureIntent.putExtra("fullScreen", false);
            takePictureIntent.putExtra("showActionIcons", false);
            startActivityForResult(takePictureIntent, CAMERA_WEBVIEW);
        } else {//没有相机应用：按取消答复网页
            // Without a camera app, the page is answered as cancelled, so its chooser is not left
            // waiting.
            onActivityResult(CAMERA_WEBVIEW, RESULT_CANCELED, null);
        }
    }

    private Uri imageUri = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (CAMERA_WEBVIEW == requestCode) {
            if (RESULT_OK == resultCode) {

                try {
                    // On the path before Lollipop, a Uri in the result wins over the saved file
                    // Uri.
                    if (null != mUploadMessage) {
                        Uri resultUri = null;
                        if (data != null) {
                            resultUri = data.getData();
                        }
                        if (null != resultUri) {
                            mUploadMessage.onReceiveValue(resultUri);
                        } else if (null != imageUri) {
                            mUploadMessage.onReceiveValue(imageUri);
                        }
                        mUploadMessage = null;
                    } else if (null != mFilePathCallback) {
                        Uri[] results = null;
                        // With no returned intent the saved file is the result; otherwise the
                        // intent's data string is.
                        if (data == null) {
                            if (null != imageUri) {
                                results = new Uri[]{imageUri};
                            }
                        } else {
                            String dataString = data.getDataString();
                            if (null != dataString) {
                                results = new Uri[]{Uri.parse(dataString)};
                            }
                        }
                        if (null != results) {
                            mFilePathCallback.onReceiveValue(results);
                            mFilePathCallback = null;
                        }
                    }
                } catch (Exception e) {
                }
            }
            //取消或没有结果时答复空值，网页才能再次选择文件
            if (null != mUploadMessage) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            if (null != mFilePathCallback) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
            // Camera results end here and never reach the other request codes.
            return;
        }
        if (requestCode == 467680) {
            // Results for this request code are passed unchanged to General.CameraCallBack.
            General.CameraCallBack(requestCode, resultCode, data);
        }
        if (requestCode == JIQIWANG) {
            if (resultCode == RESULT_OK) {
                reload();
            }
            return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The soft keyboard is hidden whenever the screen loses the foreground.
        closeInput();
    }

    /**
     * 关闭输入法软键盘
     */
    public void closeInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when an input method is active and a focused view with a
        // window token exists.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 在网页中执行传入的js
     *
     * @param jsFun
     */
    public void appViewCallBack(final String jsFun) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // loadUrl must run on the UI thread, so calls from other threads, such as
                // JavaScript interface callbacks, are posted there.
                appView.loadUrl(jsFun);
            }
        });
    }

    // 重写返回键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retval;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key acts like the back button with back shown, whatever showBack
            // holds.
            if (appView.canGoBack()) {
                appView.goBack();
                retval = false;
            } else {
                HybridDevice.platformCallBack("{}");
                finish();
                retval = false;
            }
            return retval;
        }
        return super.onKeyDown(keyCode, event);
    }
}
