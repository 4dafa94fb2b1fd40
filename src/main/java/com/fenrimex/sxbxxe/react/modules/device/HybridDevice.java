/*
 * Exposes device operations to JavaScript as the React Native module "HybridDevice". It reports
 * device info, runs the version check, downloads and installs an update package, restarts or kills
 * the app, sets the icon badge, and opens a web view or step-count portal. The update download and
 * its progress dialog share the fields dialog and progressBar: showDialog must run before the
 * callbacks that read them. The static mPromise links turnToPlatform to platformCallBack, which
 * other code calls later to deliver the platform's result. The step-count broadcast receiver is
 * registered in onEnter and unregistered when the host is destroyed.
 */
package com.fenrimex.sxbxxe.react.modules.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrimex.sxbxxe.R;
import com.fenrimex.sxbxxe.config.Constants;
import com.fenrimex.sxbxxe.entity.PlatformEntity;
import com.fenrimex.sxbxxe.ui.MainActivity;
import com.fenrimex.sxbxxe.ui.WebViewActivity;
import com.fenrimex.sxbxxe.util.DeviceUtil;
import com.fenrimex.sxbxxe.util.SDCardUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.talsaria.share.MobUtils;
import com.innofidei.tools.InnofideiTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.synovik.stepcount.PortalActivity;
import com.obvanex.tpysx.MAMDataStore;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class HybridDevice extends ReactContextBaseJavaModule implements LifecycleEventListener {
    /**
     * The ReactApplicationContext, used for package, settings and data-store lookups that need no
     * Activity.
     */
    private Context context;
    /**
     * Set by showDialog and read by the download progress callback; it stays null until a download
     * dialog has been shown.
     */
    ProgressBar progressBar;
    AlertDialog dialog;
    /**
     * Static so that platformCallBack, which has no module instance, can settle the promise from
     * the last turnToPlatform call.
     */
    static Promise mPromise;

    public HybridDevice(ReactApplicationContext reactContext
    ) {
        super(reactContext);
        this.context = reactContext;
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        return "HybridDevice";
    }

    @ReactMethod
    public void getDeviceInfo(Promise promise) {
        try {
            promise.resolve(getDeviceInfo());
        } catch (Exception e) {
            promise.reject("1001", "查询设备信息出错", e);
        }
    }

    @ReactMethod
    public void checkVersion(Promise promise) {
        try {
            DeviceUtil.checkSystemVersion(context, promise);
        } catch (Exception e) {
            promise.reject("1002", "检测版本更新失败", e);
        }
    }

    @ReactMethod
    public void updateSysVersion(String updateUrl) {
        final Activity act = getCurrentActivity();
        if (act != null) {
            final String filePath = SDCardUtil.SXTBWEB_ROOT_PATH + "cpbxxe.apk";
            // The dialog must exist before the request starts, because onProgress writes to the
            // progressBar that this call assigns.
            showDialog();

            AsyncHttpClient client = new AsyncHttpClient();
            client.get(updateUrl, new FileAsyncHttpResponseHandler(new File(filePath)) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    dissmissDialog();
                    // The installer is opened only when the downloaded archive has this app's
                    // package name and the same signing certificates; otherwise the file is left
                    // on disk and nothing is shown.
                    if (!isSignedLikeThisApp(file)) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    act.startActivity(intent);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    dissmissDialog();
                }
                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    // Sizes are scaled to kilobytes so they fit the progress bar's int range. For
                    // example, 5,242,880 total bytes gives a max of 5120, and 1,048,576 written
                    // gives progress 1024.
                    if (progressBar!=null){
                        progressBar.setMax((int)totalSize/1024);
                        progressBar.setProgress((int)bytesWritten/1024);
                    }
                }
            });
        }
    }

    private void dissmissDialog() {
        if (dialog != null){
            dialog.dismiss();
        }
    }

    /**
     * Returns true only if the archive parses, declares this app's package name, and has a
     * signature set equal to the installed app's non-empty set. Comparing HashSets ignores the
     * order of the signatures, so [A,B] matches [B,A]. A parse or lookup exception gives false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            String ownPackage = context.getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !ownPackage.equals(archive.packageName) || archive.signatures == null) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(ownPackage, PackageManager.GET_SIGNATURES);
            Signature[] own = installed.signatures;
            return own != null && own.length > 0
                    && new HashSet<>(Arrays.asList(own)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    @ReactMethod
    public void restartApp() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            activity.finish();
            activity.startActivity(intent);
        }
    }

    @ReactMethod
    public void turnToPlatform(ReadableMap options,Promise promise){
        Activity activity = getCurrentActivity();
        if (activity != null){
            try {
                // The promise is stored rather than resolved here; a later call replaces it, and
                // platformCallBack resolves whichever one is stored.
                mPromise = promise;
                String mobile,certNum,url,title,ffoid,userid,showBack,sessionToken;
                if (options.hasKey("mobile")) { mobile = options.getString("mobile");} else { mobile = "";}
                if (options.hasKey("certNum")) { certNum = options.getString("certNum");} else { certNum = "";}
                if (options.hasKey("url")) { url = options.getString("url");} else { url = "";}
                if (options.hasKey("title")) { title = options.getString("title");} else { title = "";}
                if (options.hasKey("ffoid")) { ffoid = options.getString("ffoid");} else { ffoid = "";}
                if (options.hasKey("userid")) { userid = options.getString("userid");} else { userid = "";}
                if (options.hasKey("showBack")) {showBack = options.getString("showBack");} else { showBack = "";}
                if (options.hasKey("sessionToken")) { sessionToken = options.getString("sessionToken");} else { sessionToken = "";}
                PlatformEntity platformEntity = new PlatformEntity(mobile, certNum, url, title,ffoid,userid,showBack,sessionToken);
                if(url.indexOf("targetSystem=jkp") > -1){
                    onEnter(activity,platformEntity);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("platformInfo", platformEntity);
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                promise.reject(e);
            }
        }
    }

    public static void platformCallBack(String retCode){
        // The null check together with the reset means only the first callback after a
        // turnToPlatform call resolves it. A second callback finds null and is ignored.
        if (mPromise != null){
            mPromise.resolve(retCode);
            mPromise = null;
        }
    }

    private WritableMap getDeviceInfo() throws Exception {
        WritableMap devInfo = Arguments.createMap();
        // The map keys are part of the JavaScript contract; "uuid" comes from
        // Settings.Secure.ANDROID_ID, not from a generated value.
        devInfo.putString("uuid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        devInfo.putString("version", Build.VERSION.RELEASE);
        devInfo.putString("platform", DeviceUtil.getPlatform());
        devInfo.putString("model", Build.MODEL);
        devInfo.putString("manufacturer", android.os.Build.MANUFACTURER);
        devInfo.putString("appVersion", DeviceUtil.getVersionName(context));
        devInfo.putString("env", Constants.env);
        return devInfo;
    }

    @ReactMethod
    public void launchImageHide(){
        // Posts MSG_HIDE_LAUNCH to MainActivity's static handler after a 1000 ms delay instead of
        // hiding the launch image at once.
        MainActivity.mUIHandle.sendEmptyMessageDelayed(MainActivity.MSG_HIDE_LAUNCH, 1000);
    }

    /**
     * 设置图标上的Badge
     */
    @ReactMethod
    public void setApplicationIconBadgeNumber(String number) {
        Activity activity = getCurrentActivity();
        // The badge count arrives as a string. A null value is ignored, "5" sets a badge of 5, and
        // a non-numeric string makes Integer.parseInt throw NumberFormatException.
        if (number != null) {
            int num = Integer.parseInt(number);
            BadgeCountUtils.setBadgeCount(activity, num);
        }
    }

    private void showDialog() {
        Activity act = getCurrentActivity();
        // The dialog cannot be cancelled, so it stays up until the download's onSuccess or
        // onFailure calls dissmissDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.Dialog_Null);
        View view = LayoutInflater.from(act).inflate(
                R.layout.dialog_progress, null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText("正在下载...");
        textView.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        builder.setView(view);
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }

    @ReactMethod
    public void mamToBxxe(Promise promise){
        String resultCode = "";
        try{
            MAMDataStore store= MAMDataStore.create(context);
            resultCode = InnofideiTools.decrypt((String)store.get("CpicMamString"),"YOUR_DECRYPT_KEY");
            store.delete("CpicMamString");
        }catch(Exception e) {
        }
        promise.resolve(resultCode);
    }

    @ReactMethod
    public void bxxeToMam(Promise promise){
        // The promise is resolved before the process is killed, since nothing after killProcess
        // runs; System.exit is a second exit path.
        promise.resolve("");
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
        System.exit(0);
    }

    /**
     * Passes the user's id, mobile number and URL to PortalActivity, plus an "istest" flag that is
     * the inverse of Constants.isPro(). Any exception here is swallowed, so the portal just does
     * not open.
     */
    public void onEnter(final Activity activity, final PlatformEntity platformEntity) {
        try{
            Intent stepcountIntent = new Intent();
            // 是否是测试环境
            stepcountIntent.putExtra("istest",!Constants.isPro());
            //用户代码
            stepcountIntent.putExtra("userid",platformEntity.getUserid());
            stepcountIntent.putExtra("channelid","YOUR_CHANNEL_ID");
            stepcountIntent.putExtra("mobile",platformEntity.getMobile());
            stepcountIntent.putExtra("addr",platformEntity.getUrl());
            stepcountIntent.putExtra("msgbody","您好，我是您的示例保险业务专属客户经理，我们的“示例寿险”APP内新上线了趣跑活动，诚邀您来加入我的跑团，一起快乐奔跑，还有丰富奖品等您拿哦，点击立即参与：http://download.example/svc/uploads/app_download.html");
            stepcountIntent.setClass(activity, PortalActivity.class);
            // The receiver is registered before the portal starts so that share broadcasts sent by
            // PortalActivity are delivered.
            IntentFilter filter = new IntentFilter("portalactivity.broadcast.action");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // targetSdk 34 needs the export flag; the portal's broadcast is this app's own
                activity.registerReceiver(stepcountBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(stepcountBroadcastReceiver, filter);
            }
            activity.startActivity(stepcountIntent);
        }catch (Exception ex){

        }

    }

    @Override
    public void onHostResume() {
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
        // The exception is caught because the current Activity may be null here, and unregistering
        // a receiver that was never registered throws.
        try{
            getCurrentActivity().unregisterReceiver(stepcountBroadcastReceiver);
        }catch(Exception ex) {
        }
    }

    /**
     * Each "portalactivity.broadcast.action" broadcast must carry title, describe, url and
     * imageurl extras, which are passed to MobUtils.oneKeyShare. If the intent has no extras,
     * getExtras() returns null and the lookup throws.
     */
    private BroadcastReceiver stepcountBroadcastReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getExtras().getString("title");
            String describe = intent.getExtras().getString("describe");
            String targetUrl = intent.getExtras().getString("url");
            String imageUrl = intent.getExtras().getString("imageurl");
            MobUtils.oneKeyShare(context, title, describe, targetUrl, imageUrl);
        }
    };

}
