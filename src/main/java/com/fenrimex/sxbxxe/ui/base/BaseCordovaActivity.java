/*
 * Base for Cordova-hosted screens. onCreate reads the screen size, registers the activity with
 * LibCordovaHandler, builds the UIHelper and runs Cordova's init. It then adds the progress and
 * reload views beside the web view, calls the subclass's _onCreate and exposes a "contact"
 * JavaScript object. onMessage routes Cordova's page messages to LibCordovaHandler. refresh
 * replays requests on the UI thread through doRefresh, which subclasses override.
 */
package com.fenrimex.sxbxxe.ui.base;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import belletec.frame.data.BaseObj;
import belletec.frame.helper.MobileParams;
import belletec.frame.manager.IsRefreshManager;
import belletec.frame.ui.UIHelper;
import belletec.frame.ui.UIInterface;
import belletec.libraries.LibCordovaHandler;
import belletec.libraries.LibCordovaInterface;
import belletec.plugins.Plugins;

import com.fenrimex.sxbxxe.util.ValidateUtil;
import com.oneapm.agent.android.module.analysis.AnalysisModule;

import org.apache.cordova.CordovaActivity;
import org.json.JSONObject;

/**
 * 基类Activity
 *  Cordova
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class BaseCordovaActivity extends CordovaActivity implements UIInterface, LibCordovaInterface {
    /**
     * Replaced in onCreate with the runtime subclass's simple name, so each screen logs under its
     * own class name.
     */
    public String TAG = "belletec";

    public UIHelper helper = null;

    protected abstract void _onCreate(Bundle savedInstanceState);

    /**
     * Page-state tags, 999 to 1003, that subclasses compare when choosing which view to show.
     */
    protected int page_start = 999;
    protected int page_finished = 1000;
    protected int page_timeout = 1001;
    protected int page_error = 1002;
    protected int page_no_internet = 1003;

    protected int windowType = 0;

    /**
     * Modes 0 and 2 drop the title bar, mode 1 also goes full screen, and any other value requests
     * nothing. Because requestWindowFeature is used, this has to run before content is set.
     */
    protected void setWindowFeature(int windowType) {
        this.windowType = windowType;
        switch (windowType) {
            case 0:
            case 2:
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                break;
            case 1:
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobileParams.newInstance(this);
        Plugins.initScreen(MobileParams.SCREEN_WIDTH, MobileParams.SCREEN_HEIGHT);

        // Registers this activity with LibCordovaHandler before any of the handler's static calls
        // below are made.
        LibCordovaHandler.setLibCordovaInterface(this);

        TAG = getClass().getSimpleName();

        helper = new UIHelper(this, this);
        helper.create();

        // appView and root are used only after init, which sets up the Cordova web view.
        super.init();

        // LibCordovaHandler hooks: web settings, and the loading and reload views beside the page.
        LibCordovaHandler.setWebSettings(appView.getSettings());
        for (View view : new View[]{LibCordovaHandler.createProgressView(root), LibCordovaHandler.createReloadView(root)}) {
            if (view != null) {
                root.addView(view);
            }
        }

        // Subclass setup runs once the progress and reload views exist, so a URL it loads can fire
        // callbacks that touch them.
        _onCreate(savedInstanceState);


        // Page scripts can call contact.getOS() and get "android".
        appView.addJavascriptInterface(new ContactJS(), "contact");
    }

    /**
     * Page events that Cordova's web view client posts go on to the LibCordovaHandler hooks; a
     * failed load shows the reload view instead of Cordova's error dialog.
     */
    @Override
    public Object onMessage(String id, Object data) {
        if ("onPageStarted".equals(id)) {
            LibCordovaHandler.onPageStarted(appView, (String) data);
        } else if ("onPageFinished".equals(id)) {
            LibCordovaHandler.onPageFinished(appView, (String) data);
        } else if ("onReceivedError".equals(id)) {
            JSONObject error = (JSONObject) data;
            LibCordovaHandler.onPageError(appView, error.optInt("errorCode"), error.optString("description"), error.optString("url"));
            return null;
        }
        return super.onMessage(id, data);
    }

    public class ContactJS {

        @JavascriptInterface
        public String getOS() {
            return "android";
        }
    }

    /**
     * Each resume passes the action that IsRefreshManager holds for this class to doRefresh.
     * doRefresh is empty unless a subclass overrides it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 刷新处理
        doRefresh(IsRefreshManager.instance().get(getClass()));

        /**
         * 记录页面时长
         */
        AnalysisModule.onResume();
    }

    protected void doRefresh(String action, Object... params) {
    }

    @Override
    protected void onPause() {
        super.onPause();

        /**
         * 记录页面时长
         */
        AnalysisModule.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        helper.destroy();
    }

    /**
     * The screen size is read again after a configuration change so that Plugins sees the new
     * width and height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MobileParams.newInstance(this);
        Plugins.initScreen(MobileParams.SCREEN_WIDTH, MobileParams.SCREEN_HEIGHT);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
    }

    /**
     * A null action is dropped. Any other action reaches doRefresh on the UI thread, so refresh
     * can be called from any thread.
     */
    @Override
    public void refresh(final String action, final Object... params) {
        if (action != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doRefresh(action, params);
                }
            });
        }
    }

    public BaseCordovaActivity getThis() {
        return this;
    }

    public boolean validate(int type) {
        return ValidateUtil.validate(getThis(), type);
    }


    /**
     * Uses the "bean" extra key.
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseObj> T getBean() {
        return getBean("bean");
    }

    /**
     * Returns the toObj result of a serializable BaseObj extra. A missing key, a wrong type or a
     * failing toObj all give null instead of an exception. The cast to T is unchecked, so a
     * mismatch only throws ClassCastException where the caller uses the value.
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseObj> T getBean(String key) {
        BaseObj bean = null;
        try {
            bean = (BaseObj) ((BaseObj) getIntent().getSerializableExtra(key)).toObj();
        } catch (Exception e) {
        }
        return (T) bean;
    }
}
