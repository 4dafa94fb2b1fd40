/*
 * Cordova plugin that drives a signature SDK from JavaScript. execute dispatches actions by name
 * to handlers that share one static SignatureAPI, the current session id and the CallbackContext
 * stored by the latest execute call. initCA must run before sign, getSignPic, getEncrypt and
 * deleteSession, which otherwise report "must init first"; hasBufferedRecord and
 * deleteSignByPolicy instead create a bare api if none exists. sign starts MSignActivity with the
 * shared api, and the SDK listener methods later close that activity and, for a finished
 * signature, send the image as a base64 PNG inside a JSON result. myclear resets and drops the api
 * and the session id.
 */
package com.fenrimex.sxbxxe.cordova.bjca;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.fenvavia.xinshoushu.Interface.OnSignatureResultListener;
import com.fenvavia.xinshoushu.SignatureAPI;
import com.fenvavia.xinshoushu.beans.DataObj;
import com.fenvavia.xinshoushu.beans.SignatureObj;
import com.fenrimex.sxbxxe.react.modules.bjca.MSignActivity;
import com.fenrimex.sxbxxe.util.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

public class CPBSign extends CordovaPlugin implements OnSignatureResultListener {

    private static final String TAG = "CPBSign";
    /**
     * Static, so it outlives this plugin instance; signCA also hands the same object to
     * MSignActivity.api.
     */
    public static SignatureAPI api;

    /**
     * Replaced on every execute call, so the asynchronous onSignatureResult answers whichever
     * context was stored last.
     */
    private CallbackContext callbackContext;
    private CordovaArgs args;
    private String jmkey;
    /**
     * Set by initCA from argument 5 and cleared by initCA and closeCA; deleteSessionCA deletes the
     * session it names.
     */
    private String ssid;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Computed once, when the plugin is initialized, and then passed as the key argument to
        // every setBusinessSessionID and restoreBusiness call.
        jmkey = getJmkey();
    }

    @Override
    public boolean execute(final String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        boolean result = true;
        // The handlers and hasBufferedRecord read these fields rather than parameters, so they
        // must be stored before dispatching.
        this.args = args;
        LogHelper.e(TAG, "args>>>" + args);
        this.callbackContext = callbackContext;
        
        // Each branch catches any exception from its handler and reports it through the current
        // context as an error, then still returns true so Cordova treats the action as handled.
        if (action.equals("initCA")) {
            try {
                initCA(this.args);
            } catch (Exception e) {
                LogHelper.e(TAG, "Exception>>>" + e.getMessage());
                this.callbackContext.error("Exception>>>" + e.getLocalizedMessage());
            }
            return true;
        } else if (action.equals("sign")) {
            try {
                signCA(this.args);
            } catch (Exception e) {
                LogHelper.e(TAG, "Exception>>>" + e.getMessage());
                this.callbackContext.error("Exception>>>" + e.getLocalizedMessage());
            }
            return true;
        } else if (action.equals("getSignPic")) {
            try {
                getSignCA(this.args);
            } catch (Exception e) {
                LogHelper.e(TAG, "Exception>>>" + e.getMessage());
                this.callbackContext.error("Exception>>>" + e.getLocalizedMessage());
            }
            return true;
        } else if (action.equals("getEncrypt")) {
            try {
                getEncryptCA(this.args);
            } catch (Exception e) {
                LogHelper.e(TAG, "Exception>>>" + e.getMessage());
                this.callbackContext.error("Exception>>>" + e.getLocalizedMessage());
            }
            return true;
        } else if (action.equals("deleteSession")) {
            try {
                deleteSessionCA(this.args);
            } catch (Exception e) {
                LogHelper.e(TAG, "Exception>>>" + e.getMessage());
                this.callbackContext.error("Exception>>>" + e.getLocalizedMessage());
            }
            return true;
        } else if (action.equals("deleteSignByPolicy")) {
            try {
                deleteSignByPolicy(this.args);
            } catch (Exception e) {
                LogHelper.e(TAG, "Exception>>>" + e.getMessage());
                this.callbackContext.error("Exception>>>" + e.getLocalizedMessage());
            }
            return true;
        } else if (action.equals("myclear")) {
            try {
            	closeCA();
            } catch (Exception e) {
                LogHelper.e(TAG, "Exception>>>" + e.getMessage());
                this.callbackContext.error("Exception>>>" + e.getLocalizedMessage());
            }
            return true;
        } else if (action.equals("hasBufferedRecord")) {
        	// Has no surrounding try here because hasBufferedRecord catches and reports its own
        	// exceptions.
        	hasBufferedRecord();
        	return true;
        } else {
            // Returning false tells Cordova that this plugin does not handle the action.
            result = false;
        }
        return result;
    }

    /**
     * 关闭
     */
    private void closeCA() throws Exception {
        LogHelper.d(TAG, "closeCA");

        // Resets the SDK object before dropping it; success is sent even when no api existed.
        if (api != null) {
            api.reset();
        }
        api = null;
        ssid = null;
        callbackContext.success();
    }

    /**
     * 初始化
     * 
     * @param args 参数
     */
    private void initCA(CordovaArgs args) throws Exception {
    	LogHelper.d(TAG, "initCA start");
    	
        // Any earlier api is reset and replaced, so every initCA starts from a fresh SignatureAPI.
        if (api != null) {
            api.reset();
        }

        api = null;
        ssid = null;
        api = new SignatureAPI(cordova.getActivity(), null);
        api.reset();

        // 解析参数
        /*
         * title 0, ids 3, tid 4, ssid 5
         */
        String title = args.optString(0);
        // The ids argument is comma-separated, e.g. "20,31" becomes ["20","31"]; an empty argument
        // becomes [""], which fails Integer.parseInt below.
        String[] iIds = args.optString(3).split(",");
        String tid = args.optString(4);
        ssid = args.optString(5);

        // With a session id, a stored business is restored when possible; in that case the
        // listener is attached and success is sent without adding any signature or data objects.
        if (!TextUtils.isEmpty(ssid)) {
            LogHelper.d(TAG, "initCA setBusinessSessionID : " + ssid);
            api.setBusinessSessionID(ssid, jmkey);
            if (api.restoreBusiness(ssid, jmkey)) {
                LogHelper.d(TAG, "initCA restoreBusiness ok");
                api.setBusinessSessionID(ssid, jmkey);
                api.setTID(tid);
                api.setOnSignatureResultListener(this);
                callbackContext.success();
                return;
            } else {
                LogHelper.d(TAG, "initCA restoreBusiness null");
                // If restoring fails, the TID is set and the api is reset, and the code falls
                // through to build a new business from the ids.
                api.setTID(tid);
                api.reset();
            }
        } else {
            LogHelper.d(TAG, "initCA ssid null");
            api.setTID(tid);
            api.reset();
        }

        try {
            // A bad id stops further ids from being added; the error is the call's only result, and
            // the half-built api is dropped, so later actions report "must init first".
            for (int i = 0; i < iIds.length; i++) {
                int iId = Integer.parseInt(iIds[i]);
                int lineBlockType = 0;
                int endIndex = title.length();
                // Ids below 30 get an object with line block type 0 and an end index equal to the
                // title length, e.g. "Policy" gives 6; ids of 30 and above use the two-argument
                // constructor. Every object is marked as required.
                if (iId < 30) {
                    SignatureObj so = new SignatureObj(iId,
                            title,
                            lineBlockType,
                            endIndex);
                    so.nessesary = true;
                    api.addSignatureObj(so);
                } else {
                    SignatureObj so = new SignatureObj(iId, title);
                    so.nessesary = true;
                    api.addSignatureObj(so);
                }
            }
            api.setOnSignatureResultListener(this);
        } catch (Exception e) {
            LogHelper.e(TAG, "initCA Exception : " + e.getMessage());
            api = null;
            callbackContext.error(e.getMessage());
            return;
        }

        // These three data ids are the ones getEncryptCA later fills with form data, signer and
        // channel id.
        api.addDataObj(new DataObj(13));
        api.addDataObj(new DataObj(14));
        api.addDataObj(new DataObj(16));

        // The session id is applied again after the objects are added, just before commit.
        if (!TextUtils.isEmpty(ssid)) {
            api.setBusinessSessionID(ssid, jmkey);
        }
        api.commit();
        LogHelper.d(TAG, "initCA commit");
        callbackContext.success();
    }

    /**
     * 通过保单号判断是否有暂存记录
     */
    private void hasBufferedRecord() {
        // The policy number comes from argument 0 of the stored args, and the result is sent as
        // the string "true" or "false".
        try {
            if (api == null) {
                // An api created here has no TID, objects or listener, yet it satisfies the api
                // null checks of the other actions.
                api = new SignatureAPI(cordova.getActivity(), null);
            }
            String policyNum = args.optString(0);
            boolean hasRecord = api.hasBufferedRecord(policyNum);
            callbackContext.success(String.valueOf(hasRecord));
        } catch (Exception e) {
            callbackContext.error("hasBufferedRecord>>>" + e.getLocalizedMessage());
        }
    }

    // 签名完成返回结果
    @Override
    public void onSignatureResult(int resultCode, Bitmap signatureBitmap) {
        // Points the api back at the Cordova activity, then finishes MSignActivity if it is still
        // open and clears its static reference before the result is sent.
        api.setContext(cordova.getActivity());
        if (MSignActivity.act != null) {
            MSignActivity.act.finish();
        }
        MSignActivity.act = null;

        try {
            String signatureImage = bitmapToBase64(signatureBitmap);
            LogHelper.d(TAG, "onSignatureResult ok");

            // In this result, base64Img carries the PNG image and data carries "1".
            callbackContext.success(makeResultForOptions(signatureImage, "1"));
        } catch (JSONException e) {
            LogHelper.e(TAG, "onSignatureResult Exception : " + e.getMessage());
            callbackContext.error("get result Exception : " + e.getMessage());
        }
    }

    @Override
    public void onDialogCancel(int resultCode) {
        LogHelper.d(TAG, "onDialogCancel");
        api.setContext(cordova.getActivity());
        if (MSignActivity.act != null) {
            MSignActivity.act.finish();
        }
        MSignActivity.act = null;
    }

    @Override
    public void onDialogDismiss(int resultCode) {
        LogHelper.d(TAG, "onDialogDismiss");
        api.setContext(cordova.getActivity());
        if (MSignActivity.act != null) {
            MSignActivity.act.finish();
        }
        MSignActivity.act = null;
    }

    @Override
    public void onBufferSaved(boolean issuccess) {
        // Only logs; the flag is not forwarded to JavaScript.
        LogHelper.d(TAG, "onBufferSaved");
    }

    @Override
    public void onDataDeleted(boolean issuccess) {
        LogHelper.d(TAG, "onDataDeleted");
    }

    /**
     * 删除当前会话的暂存签名
     * 
     * @param args
     */
    private void deleteSessionCA(CordovaArgs args) throws Exception {
        if (api == null) {
            callbackContext.error("must init first");
            return;
        }
        // When no session id was given to initCA, nothing is deleted, but success is still sent.
        if (!TextUtils.isEmpty(ssid)) {
            LogHelper.d(TAG, "deleteSessionCA delete : " + ssid);
            api.deleteBusinessSession(ssid);

        }
        callbackContext.success();
    }

    /**
     * 签名删除
     * 
     * @param args
     */
    private void deleteSignByPolicy(CordovaArgs args) throws Exception {
        // Like hasBufferedRecord, this creates a bare api when none exists, so it works without
        // initCA.
        if (api == null) {
            api = new SignatureAPI(cordova.getActivity(), null);
        }
        LogHelper.i(TAG, "deleteSignByPolicy...");

        String policyNum = args.optString(0);
        String byPolicyNum = args.optString(1);
        // Deletion happens only when a buffered record exists for the policy number. An empty
        // second argument calls deleteBusinessSessionWithSub on the policy number; otherwise the
        // session id is the two strings joined, e.g. "P100" and "A" give "P100A". Success is sent
        // in every case that does not throw.
        if (api.hasBufferedRecord(policyNum)) {
            if (TextUtils.isEmpty(byPolicyNum)) {
                api.deleteBusinessSessionWithSub(policyNum);
            } else {
                api.deleteBusinessSession(policyNum + byPolicyNum);
            }
        }
        callbackContext.success();
    }

    /**
     * 启动签名页面
     * 
     * @param args
     */
    private void signCA(CordovaArgs args) throws Exception {
        if (api == null) {
            callbackContext.error("must init first");
            return;
        }

        // 解析参数
        /*
         * type : 类型 3 int
         */
        int signType = args.optInt(3);
        LogHelper.d(TAG, "signCA : " + signType);
        // Accepts 20 to 39 inclusive, e.g. 19 and 40 are rejected; a missing argument reads as 0
        // and is rejected too.
        if (signType < 20 || signType >= 40) {
            callbackContext.error("type is not include [20,40)");
        } else {
            // The api is passed through a static field, and no reply is sent here; the reply comes
            // later from the listener methods.
            MSignActivity.api = api;
            Intent intent = new Intent(cordova.getActivity(), MSignActivity.class);
            intent.putExtra("type", signType);
            cordova.getActivity().startActivity(intent);
        }
    }

    /**
     * 获取签名图片
     * 
     * @param args
     */
    private void getSignCA(CordovaArgs args) throws Exception {
        if (api == null) {
            callbackContext.error("must init first");
            return;
        }

        // 解析参数
        /*
         * type : 类型 0 int
         */
        int signType = args.optInt(0);
        LogHelper.d(TAG, "getSignCA : " + signType);

        // When no bitmap exists for the type, an error is sent.
        Bitmap bitmap = api.getSignatureBitmap(signType);
        if (bitmap != null) {
            try {
                String signatureImage = bitmapToBase64(bitmap);

                // As in onSignatureResult, data is "1" and base64Img carries the image.
                callbackContext.success(makeResultForOptions(signatureImage, "1"));
            } catch (JSONException e) {
                LogHelper.e(TAG, "getSignCA Exception : " + e.getMessage());
                callbackContext.error("get result Exception : " + e.getMessage());
            }
        } else {
            callbackContext.error("no signature for type " + signType);
        }
    }

    /**
     * 获取签名信息
     * 
     * @param args
     */
    private void getEncryptCA(CordovaArgs args) throws Exception {
        if (api == null) {
            callbackContext.error("must init first");
            return;
        }

        LogHelper.d(TAG, "getEncryptCA");

        // 解析参数
        /*
         * formData : 表单数据 0 String signer : 签名人 1 String channelid : 渠道号 2 String
         */
        String formData = args.optString(0);
        String signer = args.optString(1);
        String channelid = args.optString(2);
        // These calls fill the data objects that initCA added, in the order form data, signer and
        // channel id, taken from arguments 0 to 2.
        api.setData(13,
                formData);
        api.setData(14,
                signer);
        api.setData(16,
                channelid);

        String dataGram = null;
        try {
            // An exception from building the datagram is sent as an error carrying only its
            // message.
            dataGram = api.getUploadDataGram();
        } catch (Exception e) {
            LogHelper.d(TAG, "CA-----" + e.getMessage());
            callbackContext.error(e.getMessage());
            return;
        }

        // A null datagram without an exception is sent as an error. In this result base64Img
        // carries "0" and data carries the datagram.
        if (dataGram != null) {
            LogHelper.d(TAG, "isReadyToUpload true");
            try {
                callbackContext.success(makeResultForOptions("0", dataGram));
            } catch (Exception e) {
                LogHelper.e(TAG, "getEncryptCA Exception : " + e.getMessage());
                callbackContext.error("get result Exception : " + e.getMessage());
            }
            return;
        }
        callbackContext.error("getEncrypt data is null");
    }

    /**
     * 拼接成js接受到的数据
     * 
     * @param base64Img
     * @return
     * @throws JSONException
     */
    @SuppressLint("SimpleDateFormat")
    private JSONObject makeResultForOptions(String base64Img, String data) throws JSONException {
        // The timestamp uses the device's default time zone, second precision and a 24-hour clock.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date_sting = sdf.format(date);

        // Builds the JSON object that JavaScript receives, with the keys base64Img, data and
        // dateString.
        JSONObject entry = new JSONObject();
        entry.put("base64Img", base64Img);
        entry.put("data", data);
        entry.put("dateString", date_sting);

        return entry;
    }

    /**
     * 将位图转成base64字符串
     * 
     * @param bitmap
     * @return
     */
    private String bitmapToBase64(Bitmap bitmap) {
        // Returns an empty string for a null bitmap or when writing fails.
        String result = "";
        ByteArrayOutputStream bos = null;
        try {
            if (null != bitmap) {
                bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

                bos.flush();
                bos.close();

                byte[] bitmapByte = bos.toByteArray();
                // Base64.DEFAULT inserts line breaks into long output, so the string that
                // JavaScript receives contains newlines.
                result = Base64.encodeToString(bitmapByte, Base64.DEFAULT);
            }
        } catch (IOException e) {
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e1) {
                }
            }
        } finally {
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * 获取手机唯一ID
     * 
     * @return
     */
    private String getJmkey() {
        // Uses the device's ANDROID_ID and falls back to the package name only if that lookup
        // throws.
        String uniqueKey;
        try {
            uniqueKey = Settings.Secure.getString(cordova.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            uniqueKey = cordova.getActivity().getPackageName();
        }
        return uniqueKey;
    }

}
