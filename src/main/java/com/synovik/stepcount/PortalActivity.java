/*
 * Hosts a web page in a WebView and gives it a JavaScript bridge named "general", through which
 * the page starts invitations, step uploads, share broadcasts, exit and GPS trace recording.
 * onCreate reads launch extras and derives a device UUID when phone-state or location permission
 * is held. It then hands the ids to StepController, starts the step service, schedules a step
 * upload, reloads saved traces and retries their upload, and only then loads the page. Traces live
 * in the shared traces list: starttrace appends one at status 1, catpos adds points to the last
 * one while it is at 1, and stoptrace moves it to 2. uploadTraces sends every status-2 trace,
 * marks successes 3 and rewrites the whole list to a private file. The istest flag picks the test
 * server over the production one for the trace and mobile-info posts.
 */
package com.synovik.stepcount;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.synovik.stepcount.trace.PosInfo;
import com.synovik.stepcount.trace.TraceInfo;
import com.synovik.stepcount.util.BaseFunc;
import com.synovik.stepcount.util.InviteController;
import com.synovik.stepcount.util.StepController;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Work reaches this activity on the UI thread (lifecycle, keys, dialogs), on the WebView's
 * JavaScript bridge thread (JsObjectDef methods) and on plain worker threads started for network
 * calls; exits and dialogs from the latter are posted through mhandler.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PortalActivity extends Activity {

    private String TAG = "PortalActivity";
    private WebView g_web;
    private RelativeLayout mainLayout;
    private StepController stepController = null;
    /**
     * Empty until a "userid" extra arrives; setMobileInfo and uploadTraceSegment skip any id
     * shorter than two characters, so without the extra nothing is posted. Each new trace copies
     * this value.
     */
    private String g_userid = "";
    /**
     * Default channel, replaced only by a "channelid" extra.
     */
    private String g_channelid = "tnyd";
    /**
     * Stays true both when there are no extras and when the extras lack "istest", so posts go to
     * the test server unless the launcher passes false.
     */
    private boolean g_istest = true;
    private String g_mobile = "";
    /**
     * Default message body handed to InviteController.openInvite; a "msgbody" extra replaces it.
     */
    private String g_msgbody = "您好，我是您的示例保险专属客户经理，我们的“示例寿险APP”新上线了健康跑活动，有趣又有益，还有丰富奖品等您拿，赶快来加入我的跑团吧！";
    private static String DEFAULT_ADDR = "https://app.example";
    /**
     * First page loaded into g_web; an "addr" extra replaces it.
     */
    private String g_addr = DEFAULT_ADDR;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int READ_PHONE_STATE_REQ_CODE = 10;
    /**
     * Pending single-Uri callback stored by the openFileChooser overloads; answered and cleared in
     * onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-Uri callback stored by onShowFileChooser; answered and cleared in
     * onActivityResultAboveL.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Request code shared by all four picker launches, so onActivityResult can tell their results
     * from any other.
     */
    private int FILECHOOSER_RESULTCODE = 1001;
    /**
     * Action of the share broadcast sent by doShareMessage; a receiver must register for this
     * exact string.
     */
    public static final String action = "portalactivity.broadcast.action";
    /**
     * Stays empty unless getUUID completes; whatever it holds when onCreate calls setBaseInfo is
     * what StepController receives.
     */
    public String userUUID = "";

    /**
     * Recorded traces in order. Only the last element is touched by starttrace, catpos and
     * stoptrace. The list is changed on the bridge thread and read by upload threads.
     */
    private ArrayList<TraceInfo> traces = new ArrayList<TraceInfo>();

    /**
     * Static, so all instances share one Handler, bound to the looper of the thread on which the
     * class was initialised.
     */
    private static Handler mhandler = new Handler();
    /**
     * Run one second after start-up; it only starts a worker thread, so the handler's thread never
     * waits on the network.
     */
    private Runnable runUploadPointStep = new Runnable() {
        @Override
        public void run() {
            uploadMyPointStep();
        }
    };
    /**
     * Posted rather than calling finish() directly, so callers on the bridge thread exit on the
     * handler's thread.
     */
    private Runnable runExit = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * Builds userUUID from three hashed strings. The ANDROID_ID hash fills the high 64 bits; the
     * device-id hash shifted left 32 bits, OR'd with the SIM-serial hash, fills the low 64. A null
     * tm throws a NullPointerException, which the inner catch does not take; the outer catch does,
     * and userUUID keeps its old value.
     */
    private void getUUID() {
        try {
            final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            String tmDevice = "null", tmSerial = "null";
            final String androidId;
            try { // API 29+ gives apps no device ids: the UUID then rests on ANDROID_ID
                // A denied call and a null result both leave the text "null", since "" + null
                // yields "null", so such devices differ only by their ANDROID_ID hash.
                tmDevice = "" + tm.getDeviceId();
                tmSerial = "" + tm.getSimSerialNumber();
            } catch (SecurityException e) {
            }
            androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            // The fixed "a-" prefix makes the stored value "a-" followed by the 36-character UUID
            // text.
            this.userUUID = "a-" + deviceUuid.toString();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only checks, never asks. On API 23+ it reads the current grant, through
     * Context.checkSelfPermission or the support PermissionChecker depending on targetSdkVersion;
     * on older releases it assumes the grant. A true result triggers getUUID. A
     * NameNotFoundException for the app's own package leaves false.
     */
    public boolean requestPermissionOfReadPhoneState(){
        boolean ret = false;
        try {
            Context netContext = this.getApplicationContext();
            if (netContext!=null){
                PackageManager pkm = netContext.getPackageManager();
                PackageInfo info = pkm.getPackageInfo(netContext.getPackageName(), 0);
                int targetSdkVersion = info.applicationInfo.targetSdkVersion;
                ret = true; //在6以下版本手机上默认总是申请成功
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //android 6.0
                    if (targetSdkVersion >= Build.VERSION_CODES.M) { //应用的开发版本在api 23 以上,使用新的api
                        ret = (netContext.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
                    }
                    else { //应用的开发版本在api 23 以下,使用旧的api
                        ret = (PermissionChecker.checkSelfPermission(netContext, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
                    }
                }
                if (ret){
                    getUUID();
                }
            }
        }
        catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same flow as requestPermissionOfReadPhoneState, but true only when both coarse and fine
     * location are granted. It also calls getUUID on success, so either check passing is enough to
     * build userUUID.
     */
    public boolean requestPermissionOfLocation(){
        boolean ret = false;
        try {
            Context netContext = this.getApplicationContext();
            if (netContext!=null){
                PackageManager pkm = netContext.getPackageManager();
                PackageInfo info = pkm.getPackageInfo(netContext.getPackageName(), 0);
                int targetSdkVersion = info.applicationInfo.targetSdkVersion;
                ret = true; //在6以下版本手机上默认总是申请成功
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //android 6.0
                    if (targetSdkVersion >= Build.VERSION_CODES.M) { //应用的开发版本在api 23 以上,使用新的api
                        ret = (netContext.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                              (netContext.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                    }
                    else { //应用的开发版本在api 23 以下,使用旧的api
                        ret = (PermissionChecker.checkSelfPermission(netContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                              (PermissionChecker.checkSelfPermission(netContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                    }
                }
                if (ret){
                    getUUID();
                }
            }
        }
        catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portal);
        //强制为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mainLayout = (RelativeLayout)findViewById(R.id.portal_mainLayout);
        // Either check passing calls getUUID, so it may run twice; both runs compute the same
        // value.
        requestPermissionOfReadPhoneState();
        requestPermissionOfLocation();
        g_web = (WebView)findViewById(R.id.webViewContent);
        Intent intent = getIntent();
        // Each extra overrides its default only when present; a missing key keeps the field's
        // initial value.
        if (intent.getExtras() != null){
            String useridstr = intent.getExtras().getString("userid");
            if (useridstr != null) {
                g_userid = intent.getExtras().getString("userid");
            }
            String channeidstr = intent.getExtras().getString("channelid");
            if (channeidstr != null) {
                g_channelid = intent.getExtras().getString("channelid");
            }
            String mobilestr = intent.getExtras().getString("mobile");
            if (mobilestr != null) {
                g_mobile = intent.getExtras().getString("mobile");
            }
            String msgbodystr = intent.getExtras().getString("msgbody");
            if (msgbodystr != null) {
                g_msgbody = intent.getExtras().getString("msgbody");
            }
            String addrstr = intent.getExtras().getString("addr");
            if (addrstr != null){
                g_addr = intent.getExtras().getString("addr");
            }
            g_istest = intent.getExtras().getBoolean("istest", true);
        }
        WebSettings opt = g_web.getSettings();
        opt.setJavaScriptEnabled(true);
        opt.setDefaultTextEncodingName("utf-8");
        // LOAD_NO_CACHE fetches pages from the network instead of the HTTP cache.
        opt.setCacheMode(WebSettings.LOAD_NO_CACHE);
        opt.setAllowFileAccess(true);
        opt.setBuiltInZoomControls(false);
        opt.setJavaScriptCanOpenWindowsAutomatically(true);
        // Geolocation needs a database directory; getDir creates the app-private "database"
        // directory if it is absent.
        opt.setGeolocationEnabled(true);
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        opt.setGeolocationDatabasePath(dir);
        // DOM storage lets the page keep localStorage data between loads.
        opt.setDomStorageEnabled(true);
        g_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        g_web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to any origin that asks, with retain=false, so the grant is not
                // remembered and the prompt is raised again later.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            // These overloads carry no @Override and run only where the WebView looks them up by
            // name and signature. Each stores the single-Uri callback and opens a picker for any
            // MIME type.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, final JsResult result) {
                // Shows the page's alert() as a native dialog. It cannot be cancelled, so the
                // button is the only way out, and its confirm() releases the script waiting on the
                // alert.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        PortalActivity.this).setTitle("提示").setMessage(message)
                        .setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                });

                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                // confirm() and prompt() keep WebView's default handling.
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

        });
        // Exposes JsObjectDef to page script as window.general. Only methods marked
        // @JavascriptInterface are reachable, and the object takes effect from the next page load.
        g_web.addJavascriptInterface(new JsObjectDef(), "general");

        stepController = new StepController();
        // Runs after the permission checks, so the derived userUUID rather than an empty string is
        // passed on.
        stepController.setBaseInfo(this.getApplicationContext(), g_userid, g_channelid, g_istest, this.userUUID);

        // Starts the step service off the UI thread, then schedules the first point-step upload
        // one second later through mhandler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                stepController.startStepService(PortalActivity.this);
                mhandler.postDelayed(runUploadPointStep, 1000);
            }
        }.start();

        // Loads traces saved by earlier sessions first, so finished traces whose upload failed are
        // still at status 2 and are retried by the thread below.
        readAllTracesFromFile();
        new Thread() {
            @Override
            public void run() {
                uploadTraces();
            }
        }.start();

        // The page loads last, after the bridge is registered, so its scripts can call
        // window.general at once.
        g_web.loadUrl(g_addr);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case PortalActivity.READ_PHONE_STATE_REQ_CODE:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)){
                    this.getUUID();
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage && null == mUploadCallbackAboveL)
                return;
            // A cancelled pick or missing data yields null, which WebView reads as no file chosen.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                // Cleared so a later result cannot reach a callback that has already been
                // answered.
                mUploadMessage = null;
            }
        }
    }

    /**
     * Builds the Uri[] for onShowFileChooser. A multi-select ClipData gives one Uri per item, but
     * a non-null data string then replaces that array with a single Uri. With both set, a
     * three-item clip collapses to one element; a cancel gives null.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
            return;
        }

        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }

        mUploadCallbackAboveL.onReceiveValue(results);
        // Cleared so the next onShowFileChooser starts fresh.
        mUploadCallbackAboveL = null;
    }

    /**
     * Passes the phone number, message body and test flag to InviteController; the page reaches it
     * on the bridge thread via startInvite.
     */
    public void onStartInvite(){
        InviteController inviteController = new InviteController();
        inviteController.openInvite(this, this.g_mobile, this.g_msgbody, this.g_istest);
    }

    /**
     * Uses a new thread because both calls post to a server: first StepController's point-step
     * upload, then setMobileInfo.
     */
    public void uploadMyPointStep(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                stepController.uploadPointStep();
                setMobileInfo();
            }
        }.start();
    }

    /**
     * A page titled "main" counts as the app's top, so back exits there even if history remains.
     * Elsewhere back walks WebView history and exits only when none is left.
     */
    public void backTheWeb(){
        if ("main".equals(g_web.getTitle())){
            mhandler.post(runExit);
        }
        else {
            if (g_web.canGoBack()) {
                g_web.goBack();
            }
            else {
                mhandler.post(runExit);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if ((KeyEvent.KEYCODE_BACK == keyCode) && (event.getRepeatCount() == 0)) {
            backTheWeb();
            ret = false;
        }
        else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * On-screen back button, with the same behaviour as the hardware back key.
     */
    public void onClickBack(View view){
        backTheWeb();
    }

    /**
     * Closes at once, ignoring WebView history.
     */
    public void onClickExit(View view){
        finish();
    }

    /**
     * Copies the four strings into finals for the worker thread, then broadcasts them under action
     * as the extras "title", "describe", "url" and "imageurl".
     */
    public void doShareMessage(String title, String describe, String url, String imageurl){
        final String f_title = title;
        final String f_describe = describe;
        final String f_url = url;
        final String f_imageurl = imageurl;
        new Thread() {
            @Override
            public void run() {
                super.run();
                Intent intent = new Intent(action);
                intent.putExtra("title", f_title);
                intent.putExtra("describe", f_describe);
                intent.putExtra("url", f_url);
                intent.putExtra("imageurl", f_imageurl);
                sendBroadcast(intent);
            }
        }.start();
    }

    /**
     * Posts userid, channelid and the device maker, model and Android release as JSON to the
     * mobile-info method, on the test server when g_istest is set. It blocks on the network, so it
     * is reached from uploadMyPointStep's worker thread. Any exception is swallowed.
     */
    public void setMobileInfo(){
        JSONObject param = new JSONObject();
        Log.i(TAG, "setMobileInfo");
        if ((this.g_userid!=null) && (this.g_userid.length()>=2)) {
            try {
                param.put("userid", this.g_userid);
                param.put("channelid", this.g_channelid);
                //添加手机厂商，型号信息
                param.put("manufacturer", android.os.Build.MANUFACTURER);
                param.put("model", android.os.Build.MODEL);
                param.put("version", android.os.Build.VERSION.RELEASE);
                String params = param.toString();
                Log.i(TAG, params);
                String svrAddr = "https://app.example/AppSvr?method=setmobileinfo";
                String svrAddrSit = "https://staging.example/AppSvr?method=setmobileinfo";
                String addr = svrAddr;
                if (this.g_istest){
                    addr = svrAddrSit;
                }
                Log.i(TAG, "POST:"+params+" TO "+addr);
                BaseFunc baseFunc = new BaseFunc();
                JSONObject result = baseFunc.openURLConn(addr, params);
                if (result!=null){
                    // A reply without "success" throws JSONException, which ends in the silent
                    // catch below.
                    int suc = result.getInt("success");
                    if (suc>0){
                        Log.i(TAG, "ok");
                    }
                    else {
                        Log.i(TAG, "false");
                    }
                }
                else {
                    Log.i(TAG, "result is null");
                }
            }
            catch (Exception e){

            }
        }
    }





    /**
     * Bridge object the page calls as window.general. The trace methods run a small state machine
     * on the last element of traces: 1 while recording, 2 once stopped and waiting for upload, 3
     * after a successful upload.
     */
    class JsObjectDef{
        @JavascriptInterface
        public void startInvite(){
            onStartInvite();
        }

        @JavascriptInterface
        public void uploadStep(){
            uploadMyPointStep();
        }

        @JavascriptInterface
        public void back(){
            mhandler.post(runExit);
        }

        @JavascriptInterface
        public void shareMessage(String title, String describe, String url, String imageurl){
            doShareMessage(title, describe, url, imageurl);
        }

        @JavascriptInterface
        public void starttrace(){
            // Starts a new trace even if the previous one is still at 1; that older trace then
            // gets no more points and can no longer be stopped.
            TraceInfo newtrace = new TraceInfo();
            newtrace.userid = g_userid;
            newtrace.channelid = g_channelid;
            newtrace.status = 1;
            traces.add(newtrace);
        }

        @JavascriptInterface
        public void stoptrace(){
            // Only a recording trace is stopped, so a second stoptrace finds status 2 and does
            // nothing. The upload then runs on the bridge thread and waits on the network.
            int count = traces.size();
            if (count >= 1) {
                if (traces.get(count - 1).status == 1) {
                    traces.get(count - 1).status = 2;
                    uploadTraces();
                }
            }
        }

        @JavascriptInterface
        public void catpos(String pos){
            // Expects "longitude,latitude,speed,altitude"; for example "120.5,30.2,1.8,15" gives
            // those four doubles, stamped with the current time. Any other field count is ignored,
            // and points arriving while no trace is recording are dropped.
            String[] items = pos.split(",");
            if (items.length==4){
                PosInfo newpos = new PosInfo();
                newpos.postime = new Date();
                newpos.longitude = Double.parseDouble(items[0]);
                newpos.latitude = Double.parseDouble(items[1]);
                newpos.speed = Double.parseDouble(items[2]);
                newpos.altitude = Double.parseDouble(items[3]);
                int count = traces.size();
                if (count >= 1) {
                    if (traces.get(count - 1).status == 1) {
                        traces.get(count - 1).allpos.add(newpos);
                    }
                }
            }
        }

        @JavascriptInterface
        public void uploadalltraces(){
            // Lets the page retry every finished trace that has not been sent.
            uploadTraces();
        }

        @JavascriptInterface
        public void seterror(int errcode){
            // The code is only logged; every code shows the same fixed dialog.
            Log.i(TAG, "error:"+String.valueOf(errcode));
            mhandler.post(new Runnable() { // the bridge calls in on its own thread; the dialog needs the UI thread
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            PortalActivity.this).setTitle("提示").setMessage("未授权使用定位数据或设备定位功能无效，无法取得轨迹信息")
                            .setPositiveButton("确认",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                    builder.setCancelable(false);
                    builder.create();
                    builder.show();
                }
            });
        }
    }


    public synchronized void uploadTraces(){ // the open-time upload and the page's stoptrace must not send or write at once
        // Tries each trace, marks successful ones 3, and rewrites the file even when nothing
        // changed, so the file matches the list after each pass. An empty list leaves the file
        // untouched.
        int count = traces.size();
        if (count >= 1){
            for (int i=0; i<count; i++){
                if (uploadSingleTrack(traces.get(i))){
                    traces.get(i).status = 3;
                }
            }
            writeAllTracesToFile();
        }
    }


    private void writeAllTracesToFile(){
        // Builds the path inside the app's private files directory; this file is what carries
        // traces across launches.
        String fname=getFilesDir().getAbsolutePath();
        if (!fname.endsWith("//")){
            fname = fname + "//";
        }
        fname = fname + "qptraces.dat";
        try {
            // append=false truncates, so the file holds exactly the current list: a count line,
            // then each trace in TraceInfo's own format.
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fname,false)));
            int count = traces.size();
            bw.write(String.valueOf(count)+"\n");
            if (count > 0){
                for (int i=0; i<count; i++){
                    traces.get(i).writeToFile(bw);
                }
            }
            bw.flush();
            bw.close();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Reverse of writeAllTracesToFile. The list is cleared first, so a reload cannot duplicate
     * traces. A missing file, as on first launch, throws and is caught, leaving the list empty.
     */
    private void readAllTracesFromFile(){
        traces.clear();
        String fname=getFilesDir().getAbsolutePath();
        if (!fname.endsWith("//")){
            fname = fname + "//";
        }
        fname = fname + "qptraces.dat";
        try{
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fname)));
            // ready() is false for an empty file, which then loads nothing.
            if (br.ready()){
                String line = br.readLine();
                int count = Integer.parseInt(line);
                if (count > 0){
                    for (int i=0; i<count; i++){
                        TraceInfo trace = new TraceInfo();
                        // A trace that fails to parse is dropped, but the loop still runs count
                        // times.
                        if (trace.readFromFile(br)){
                            traces.add(trace);
                        }
                    }
                }
            }
            br.close();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Sends points beginpos through endpos, inclusive, as one addtrack request. Returns false
     * without sending when the id is shorter than two characters or the range falls outside the
     * list or is reversed.
     */
    private boolean uploadTraceSegment(TraceInfo trace, int beginpos, int endpos) {
        boolean ret = false;
        JSONObject param = new JSONObject();
        if ((trace.userid!=null) && (trace.userid.length()>=2)) {
            if ((beginpos>=0) && (beginpos<trace.allpos.size()) &&
                (endpos>=0) && (endpos<trace.allpos.size()) &&
                (endpos>=beginpos)){
                try {
                    param.put("userid", trace.userid);
                    param.put("channelid", trace.channelid);
                    // For beginpos 0 and endpos 2, total is 3.
                    int total = endpos - beginpos + 1;
                    param.put("total", total);
                    String trackdata = "";
                    // trackdata is one flat comma list of five values per point: time in epoch
                    // milliseconds, longitude, latitude, speed and altitude. Two points give
                    // "t1,lon1,lat1,s1,a1,t2,lon2,lat2,s2,a2", with no trailing comma.
                    for (int i=beginpos; i<=endpos; i++){
                        trackdata = trackdata + String.valueOf(trace.allpos.get(i).postime.getTime()) + "," + String.valueOf(trace.allpos.get(i).longitude) + "," +
                                    String.valueOf(trace.allpos.get(i).latitude) + "," + String.valueOf(trace.allpos.get(i).speed) + "," +
                                    String.valueOf(trace.allpos.get(i).altitude);
                        if (i<endpos){
                            trackdata = trackdata + ",";
                        }
                    }
                    param.put("trackdata", trackdata);
                    String params = param.toString();
                    Log.i(TAG, params);
                    String svrAddr = "https://app.example/AppSvr?method=addtrack";
                    String svrAddrSit = "https://staging.example/AppSvr?method=addtrack";
                    String addr = svrAddr;
                    if (this.g_istest){
                        addr = svrAddrSit;
                    }
                    Log.i(TAG, "POST:"+params+" TO "+addr);
                    BaseFunc baseFunc = new BaseFunc();
                    JSONObject result = baseFunc.openURLConn(addr, params);
                    if (result!=null){
                        // Success needs a numeric "success" above zero; a missing key throws, and
                        // the catch returns false.
                        int suc = result.getInt("success");
                        if (suc>0){
                            Log.i(TAG, "ok");
                            ret = true;
                        }
                        else {
                            Log.i(TAG, "false");
                        }
                    }
                    else {
                        Log.i(TAG, "result is null");
                    }
                }
                catch (Exception e){
                    ret = false;
                }
            }
            else {
                ret = false;
            }
        }
        else {
            ret = false;
        }
        return ret;
    }

    /**
     * Only status-2 traces with at least one point are sent; anything else returns false, so
     * uploadTraces leaves it unmarked.
     */
    private boolean uploadSingleTrack(TraceInfo trace){
        boolean ret = false;
        if (trace.status==2){
            int count = trace.allpos.size();
            if (count >= 1){
                if (count <= 200000){
                    ret = uploadTraceSegment(trace, 0, count-1);
                }
                else {
                    // upload in segments of at most 200000 points
                    int beginpos = 0;
                    // With 450000 points the segments are 0-199999, 200000-399999, then
                    // 400000-449999 once endpos is clamped to count-1.
                    int endpos = 200000-1;
                    ret = true;
                    while (beginpos<count){
                        // The upload call comes first in the &&, so every segment is still sent
                        // after a failure. ret ends true only if all succeed; after a partial
                        // failure the trace stays at 2 and is resent whole next time.
                        ret = uploadTraceSegment(trace, beginpos, endpos) && ret;
                        beginpos += 200000;
                        endpos = beginpos + 200000-1;
                        if (endpos>=count){
                            endpos = count-1;
                        }
                    }
                }
            }
        }
        return ret;
    }
}
