/*
 * A Cordova plugin that gives the JavaScript side device details, stores client URLs, opens native
 * web-view screens, reads the clipboard, hides the start-up loading view and runs an app update
 * check with an APK download. Calls from JavaScript arrive in execute, which matches the action
 * name and hands the work to a private helper. initialize must run before execute, because it
 * fills the static uuid and clientParamPrefs that later actions read. A static callback keeps the
 * most recent CallbackContext from getUrl or presentGeneralViewCon, and callbackUrl later answers
 * it with the URL that a launched activity returns. The update path runs in this order: update,
 * makeUpdateJson, the HTTP reply, doUpdate's dialog, doDownload and then the installer intent.
 */
package com.fenrimex.sxbxxe.cordova.device;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import belletec.frame.dialog.DialogListener;
import belletec.frame.encrypt.V;
import belletec.frame.file.F;
import belletec.frame.http.async.BelletecHttpAsyncCallback;
import belletec.frame.http.async.BelletecHttpAsyncMode;
import belletec.frame.http.async.BelletecHttpTask;
import belletec.frame.toast.ToastBuild;
import belletec.frame.util.AppUtils;

import com.fenrimex.sxbxxe.config.Constants;
import com.fenrimex.sxbxxe.dialog.DialogHelper;
import com.fenrimex.sxbxxe.entity.PlatformEntity;
import com.fenrimex.sxbxxe.ui.MainActivity;
import com.fenrimex.sxbxxe.ui.RevisitWebViewActivity;
import com.fenrimex.sxbxxe.ui.WebViewActivity;
import com.fenrimex.sxbxxe.util.LogHelper;
import com.fenrimex.sxbxxe.view.progress.RoundCornerProgressBar;

import java.io.File;
import java.util.TimeZone;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CPBDevice extends CordovaPlugin {
    public static final String TAG = "Device";
    // SharedPreferences 文件名，用于保存客户端参数
    public static final String CLIENT_PARAM_PREFS ="client_param";
    /**
     * Static and set in initialize, so every plugin instance shares the same preferences;
     * saveClientParam writes four URL keys into it.
     */
    private static SharedPreferences clientParamPrefs;
    /**
     * The device's platform.
     */
    public static String platform;

    /**
     * The device's Universally Unique Identifier (UUID).
     */
    public static String uuid;
    private static final String ANDROID_PLATFORM = "Android";
    private static final String AMAZON_PLATFORM = "amazon-fireos";
    private static final String AMAZON_DEVICE = "Amazon";

    /**
     * Holds only the latest callback, because each getUrl or presentGeneralViewCon call overwrites
     * it. callbackUrl therefore always replies to whichever request came last.
     */
    private static CallbackContext callback;
    /**
     * Constructor.
     */
    public CPBDevice() {
    }

    /**
     * Sets the context of the Command. This can then be used to do things like
     * get file paths associated with the Activity.
     *
     * @param cordova The context of the main Activity.
     * @param webView The CordovaWebView Cordova is running in.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The ANDROID_ID is read once here and kept in a static field, so getDeviceInfo reports it
        // without asking Settings again.
        uuid = getUuid();
        clientParamPrefs = cordova.getActivity().getSharedPreferences(CLIENT_PARAM_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Executes the request and returns PluginResult.
     *
     * @param action          The action to execute.
     * @param args            JSONArry of arguments for the plugin.
     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return True if the action was valid, or false if not.
     * @throws org.json.JSONException
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Each known action replies through callbackContext or starts work, then falls through to
        // return true. Any other action returns false, and Cordova then treats the action as
        // invalid.
        if (action.equals("getDeviceInfo")) {
            JSONObject r = new JSONObject();
            r.put("uuid", uuid);
            r.put("version", this.getOSVersion());
            r.put("platform", this.getPlatform());
            r.put("model", this.getModel());
            r.put("manufacturer", this.getManufacturer());
            // The Cordova version is a fixed string and is not read from the runtime.
            r.put("cordova", "3.7.1");
            callbackContext.success(r);

        }else if(action.equals("saveClientParam")){
            // args[0] is a JSON string in which each key holds a nested JSON string with a "url"
            // field. For example, {"uploadUrl":"{\"url\":\"x\"}"} stores "x" under uploadUrl. A
            // key that is missing or malformed stores null, and commit writes all four values
            // synchronously.
            String data = args.getString(0);
            clientParamPrefs.edit()
                    .putString("downloadUrl", this.getClientParam(data, "downloadUrl"))
                    .putString("queryPolicyForSTUrl", this.getClientParam(data, "queryPolicyForSTUrl"))
                    .putString("uploadFileUrl", this.getClientParam(data, "uploadFileUrl"))
                    .putString("uploadUrl", this.getClientParam(data, "uploadUrl"))
                    .commit();
            callbackContext.success();

        }else if(action.equals("getUrl")){
            // The callback is stored before the activity starts so that onActivityResult can reply
            // once the revisit page returns.
            callback = callbackContext;
            try {
                String url = args.getString(0);
                Intent intent = new Intent(cordova.getActivity(), RevisitWebViewActivity.class);
                intent.putExtra("url",url);
                // Starting the activity through the CordovaInterface with this plugin sends the
                // result back to this plugin's onActivityResult. Request code 10000 must match the
                // check there.
                cordova.startActivityForResult(this, intent, 10000);
            }catch (Exception e){
                callbackContext.error(e.getLocalizedMessage());
            }

        }else if(action.equals("checkSystemVersion")){//检查系统更新
            // The update check runs asynchronously, so success reaches JavaScript at once, before
            // the server answers.
            this.update();
            callbackContext.success();
        }else if(action.equals("getSystemVersions")){//获取系统版本
            callbackContext.success(getVersionName());

        }else if(action.equals("presentGeneralViewCon")){
            // 跳转到webapp界面
            callback = callbackContext;
            this.turnToWebapp(args,callbackContext);
        }else if(action.equals("closeLoadingView")) {//关闭加载动画

            // No reply is sent to callbackContext for this action.
            this.closeLoadingView();
        }else if(action.equals("getClipboardContent")) {//获取粘贴板
            String content = this.getClipboardContent();
            callbackContext.success(content);
        }else {
            return false;
        }
        return true;
    }//end execute


    /**
     * 获取系统粘贴板内容
     * @return
     */
    private String getClipboardContent()
    {
        String result = "";
        ClipboardManager cm = (ClipboardManager) cordova.getActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // If the clipboard has no primary clip, or the clip has no items, the method returns an
        // empty string.
        if(cm.hasPrimaryClip()){
            ClipData clipData = cm.getPrimaryClip();
            int count = clipData.getItemCount();
            if(count > 0){
                ClipData.Item item = clipData.getItemAt(0);
                // coerceToText also turns non-text items, such as a URI or an intent, into text,
                // so the result is always a string.
                result = item.coerceToText(cordova.getActivity()).toString();
                LogHelper.e("ClipboardManager", result);
            }
        }else
        {
            LogHelper.e("ClipboardManager","剪贴板无内容...");
        }

        return result;
    }


    /**
     * 跳转页面
     * @param args
     * @param callbackContext
     */
    private void turnToWebapp(JSONArray args,CallbackContext callbackContext){
        /**
         * 网页需要的参数	后台需要的参数	H5参数	本地客户端控制参数（保留值）
         */
        try {
            //后台需要的参数
            String phoneNumber = args.getString(0);
            // Five string arguments are needed, at indexes 0 to 4. A missing index throws
            // JSONException, which the catch reports to JavaScript as an error.
            String idCardNumber = args.getString(1);
            //H5参数
            String url = args.getString(2);
            String title = args.getString(3);
            //本地客户端控制参数（保留值）
            String ffoid = args.getString(4);//页面 id
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", phoneNumber);
            bundle.putString("idCardNumber", idCardNumber);
            bundle.putString("url", url);
            bundle.putString("title", title);
            bundle.putString("ffoid", ffoid);
            // The same values are passed both as single extras and as one serializable
            // PlatformEntity. The last three entity fields are empty strings.
            bundle.putSerializable("platformInfo", new PlatformEntity(phoneNumber, idCardNumber, url, title, ffoid, "", "", ""));
            Intent intent = new Intent(cordova.getActivity().getApplicationContext(), WebViewActivity.class);
            intent.putExtras(bundle);
            // success is sent as soon as the activity is launched, not when it closes.
            cordova.getActivity().startActivityForResult(intent, 10000);
            callbackContext.success();
        } catch (JSONException e) {
            callbackContext.error(e.getLocalizedMessage());
        }

    }


    /**
     * 获取系统版本号
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = cordova.getActivity().getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        // Stays empty if the package lookup fails, so JavaScript receives "" and not an error.
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(cordova.getActivity().getPackageName(), 0);
            version = String.valueOf(packInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }


    /**
     * 回访页到达首页后带回的 url 交给页面
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request 10000 finishing with RESULT_OK forwards the "url" extra. A cancelled or
        // other result gets no reply.
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK) {
            callbackUrl(intent.getStringExtra("url"));
        }
    }

    /**
     * 业务回调
     */
    public static void callbackUrl(String url){
        // Public and static, so code outside the plugin can also finish the pending request with a
        // URL.
        callback.success(url);
    }

    /**
     * Get the OS name.
     *
     * @return
     */
    public String getPlatform() {
        String platform;
        // The check is an exact, case-sensitive match of Build.MANUFACTURER against "Amazon"; any
        // other value reports "Android".
        if (isAmazonDevice()) {
            platform = AMAZON_PLATFORM;
        } else {
            platform = ANDROID_PLATFORM;
        }
        return platform;
    }

    /**
     * Get the device's Universally Unique Identifier (UUID).
     *
     * @return
     */
    public String getUuid() {
        // ANDROID_ID is the per-device identifier from the secure settings provider.
        String uuid = Settings.Secure.getString(cordova.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        return uuid;
    }

    /**
     * Get the mobile model.
     *
     * @return
     */
    public String getModel() {
        String model = android.os.Build.MODEL;
        return model;
    }

    /**
     * Get the product name.
     *
     * @return
     */
    public String getProductName() {
        String productname = android.os.Build.PRODUCT;
        return productname;
    }

    /**
     * Get the mobile manufacturer
     *
     * @return
     */
    public String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer;
    }
    /**
     * Get the device's operating system version.
     *
     * @return
     */
    public String getOSVersion() {
        String osversion = android.os.Build.VERSION.RELEASE;
        return osversion;
    }

    /**
     * Get the device's SDK version.
     *
     * @return
     */
    public String getSDKVersion() {
        // The deprecated string form of the SDK level, for example "19", not the integer SDK_INT.
        String sdkversion = android.os.Build.VERSION.SDK;
        return sdkversion;
    }

    /**
     * Get the ID of the default time zone.
     *
     * @return
     */
    public String getTimeZoneID() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    /**
     * Whether the device is made by Amazon.
     *
     * @return
     */
    public boolean isAmazonDevice() {
        if (Build.MANUFACTURER.equals(AMAZON_DEVICE)) {
            return true;
        }
        return false;
    }


    /**
     * Posts a version query to the MAM server and shows a loading dialog while the request runs.
     * If the reply says update is true, doUpdate offers the download; if not, a toast reports that
     * the app is current.
     */
    private void update(){
        JSONObject json = makeUpdateJson();
        String url = Constants.mam_server;

        // JSON mode sends the request object from makeUpdateJson as the body.
        BelletecHttpTask asyn = BelletecHttpTask.create(BelletecHttpAsyncMode.JSON).url(url).content(json.toString());
        asyn.setCallback(new BelletecHttpAsyncCallback() {
            @Override
            public void onPreHttp() {
                DialogHelper.instance().showLoading(getThis(), false, "检测更新");
            }

            @Override
            public void onPostHttp() {
                DialogHelper.instance().dismissLoading();
            }

            @Override
            public void onCallback(int code, String msg, String res, File file) {
                try {
                    // Replies other than 200 produce no message, and any parsing exception is
                    // caught without feedback.
                    if (code == 200) {
                        JSONObject jsonObject = new JSONObject(res);
                        JSONObject result = jsonObject.getJSONObject("result");
                        // optBoolean gives false when "update" is missing, so the branch then
                        // shows the "latest version" toast.
                        boolean isupdate = result.optBoolean("update");
                        if(isupdate){
                            String version = result.getString("version");
                            String url = result.getString("url");
                            String updateContext = result.optString("update_context");
                            doUpdate(version,url,updateContext);
                        } else {
                            ToastBuild.with(getThis().getApplicationContext())
                                    .text("当前为最新版本")
                                    .show();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        asyn.execute();
    }

    private JSONObject makeUpdateJson(){
        JSONObject json = new JSONObject();
        try {
            // A JSON-RPC 2.0 envelope. params carries the package name, type 1 and the numeric
            // version code that the server compares.
            json.put("method", "com.apperian.easesdk.updateappversion");
            json.put("id", 1);
            json.put("jsonrpc", "2.0");
            json.put("!version", "1.0");
            JSONObject params = new JSONObject();
            params.put("packname", getThis().getPackageName());
            params.put("type", 1);
            params.put("clientversion", AppUtils.getVersionCode(getThis()));
            json.put("params", params);
        } catch (Exception e) {
        }
        return json;
    }

    private void doCloseApp(){
    }
    /**
     * The dialog shows the local version code against the server's version string. The server's
     * update_context is appended after a blank line only when it is not empty, and confirming
     * starts doDownload with the given URL.
     */
    private void doUpdate(String version, final String url, String updateContext){
        String title = "更新提醒";
        StringBuffer msg = new StringBuffer();
        msg.append("发现新版本，需要更新应用！\n\n");

        msg.append("当前版本号：" + AppUtils.getVersionCode(getThis()) + "\n");
        msg.append("最新版本号：" + version);

        if(!V.isEmpty(updateContext)){
            msg.append("\n\n" + updateContext);
        }
        DialogHelper.instance().showUpdate(getThis(), title, msg.toString(), new DialogListener(){
            public void onConfirm(){
                doDownload(url);
            }

            public void onCancel(){
                super.onCancel();
            }
        });
    }

    private void doDownload(String url){
        // The APK is always saved under the same file name in the root path from F.
        String path = F.getRootPath() + "cpbxxe.apk";
        BelletecHttpTask asyn = BelletecHttpTask.create(BelletecHttpAsyncMode.GET).url(url).download(path);
        asyn.responseProgress(null);
        asyn.setCallback(new BelletecHttpAsyncCallback() {
            @Override
            public void onPreHttp() {
                DialogHelper.instance().showProgressDialog(getThis(), false, "正在下载...", new DialogListener(){
                    public void onCancel(){
                        super.onCancel();
                    }
                });
            }

            @Override
            public void onProgress(long current, long total,int progress) {
                RoundCornerProgressBar bar = DialogHelper.instance().getProgressBar();
                if(bar != null){
                    // Both values are divided by 1024 so the bar counts kilobytes. For example,
                    // 5,242,880 of 10,485,760 bytes becomes 5120 of 10240.
                    bar.setMax(total / 1024);
                    bar.setProgress(current / 1024);
                }
            }

            @Override
            public void onPostHttp() {
                DialogHelper.instance().dismissProgressDialog();
            }

            @Override
            public void onCallback(int code, String msg, String json, File file) {
                try {
                    // A download counts as successful only with code 200 and a non-null file. The
                    // file is then handed to the system package installer through an ACTION_VIEW
                    // intent with the APK MIME type.
                    if (code == 200 && file != null) {
                        doCloseApp();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        getThis().startActivity(intent);
                    } else {
                        ToastBuild.with(getThis().getApplicationContext())
                                .text("下载失败 : " + code)
                                .show();
                    }
                } catch (Exception e) {
                    ToastBuild.with(getThis().getApplicationContext())
                            .text("下载异常 : " + e.getMessage())
                            .show();
                }
            }
        });
        asyn.execute();
    }
    /**
     * Returns the Cordova host activity, used as the Context for dialogs, toasts and intents.
     */
    private Activity getThis(){
        return cordova.getActivity();
    }


    /**
     * 根据名称返回相应的字符串
     * @param data
     * @param str
     * @return
     */
    private String getClientParam(String data,String str){
        // Both lookups must succeed. If the outer key is missing, or its value is not JSON with a
        // "url" field, the method returns null.
        String url = null;
        try {
            JSONObject jsonObject1 = new JSONObject(data);
            url = jsonObject1.getString(str);
            JSONObject url1 = new JSONObject(url);
            url = url1.getString("url");
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * 启动页，隐藏加载动画
     */
    private void  closeLoadingView(){
        // Only a MainActivity host has the start loading view, so any other activity does nothing.
        // The view change is posted to the UI thread because Android views may only be changed
        // there.
        if(cordova.getActivity() instanceof MainActivity) {
            final MainActivity mainActivity = (MainActivity) cordova.getActivity();
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainActivity.hideStartLoadingView();
                }
            });
        }
    }
}
