/*
 * Connects JavaScript calls to a handwritten-signature SDK through one static SignatureAPI. initCA
 * builds that api, registers signature slots and data objects and commits them, or restores a
 * stored business session instead. sign starts MSignActivity, which opens the input dialog; the
 * outcome comes back later through the listener methods, which settle the promise held in mPromise
 * and finish that activity. getSignPic and getEncrypt read from the configured api, while
 * deleteSession, deleteSignByPolicy and myclear remove session data or drop the api. Methods that
 * look up the current activity return without settling the promise when there is none.
 */
package com.fenrimex.sxbxxe.react.modules.bjca;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.fenvavia.xinshoushu.Interface.OnSignatureResultListener;
import com.fenvavia.xinshoushu.SignatureAPI;
import com.fenvavia.xinshoushu.beans.DataObj;
import com.fenvavia.xinshoushu.beans.SignatureObj;
import com.fenrimex.sxbxxe.config.Constants;
import com.fenrimex.sxbxxe.util.LogHelper;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class HybridMBjca extends ReactContextBaseJavaModule implements OnSignatureResultListener {

    /**
     * Pending promise of the last sign call. Each sign call overwrites it, and onSignatureResult
     * or onDialogDismiss settles it and sets it back to null.
     */
    Promise mPromise;
    /**
     * Static, so it is shared by every instance of this module; sign also hands it to
     * MSignActivity.
     */
    public static SignatureAPI api;
    /**
     * Session id from the last initCA. deleteSession uses it, and initCA and myclear reset it.
     */
    private String ssid;
    /**
     * Device key sent with ssid to setBusinessSessionID and restoreBusiness. It is computed once,
     * in the constructor.
     */
    private String jmkey;
    Context context;

    public HybridMBjca(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
        jmkey = getJmkey();
    }

    /**
     * Always writes to logcat, and also to LogHelper when Constants.isPro() is false.
     */
    private void log(String tag, Object msg) {
        Log.d(tag, msg.toString());
        if (!Constants.isPro()) {
            LogHelper.e(tag, msg.toString(), true);
        }
    }


    /**
     * Returns the ANDROID_ID setting. The package name is used only when the lookup throws, not
     * when it returns null.
     */
    private String getJmkey(){
        String key = null;
        try {
            key = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception e){
            key = context.getPackageName();
        }

        return key;
    }

    @Override
    public String getName() {
        return "HybridMBjca";
    }

    /**
     * Sets up the signature API. "title", "type", "titleSpanFromOffset" and
     * "titleSpanToOffset" are comma-separated lists of the same length;
     * a stored business session for "ssid" is restored when present.
     */
    @ReactMethod
    public void initCA(ReadableMap options, Promise promise) {

        // No current activity means no api can be built, and the promise is left unsettled.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            log("casign", "init---   " + options.toString());
            try {
                // Resets any earlier api before replacing it, so slots from a previous init do not
                // carry over.
                if (api != null) {
                    api.reset();
                }
                api = null;
                ssid = null;
                api = new SignatureAPI(activity, null);
                api.reset();

                // Missing keys become "", and splitting "" gives [""]. So without "type",
                // parseInt("") throws in the loop below and the promise is rejected, unless a
                // session restore resolves first.
                String title = options.hasKey("title") ? options.getString("title") : "";
                String[] titles = title.split(",");

                String type = options.hasKey("type") ? options.getString("type") : "";
                String[] types = type.split(",");
                String tid = options.hasKey("tid") ? options.getString("tid") : "";
                ssid = options.hasKey("ssid") ? options.getString("ssid") : "";
                String titleSpanFromOffset = options.hasKey("titleSpanFromOffset") ? options.getString("titleSpanFromOffset") : "";
                String titleSpanToOffset = options.hasKey("titleSpanToOffset") ? options.getString("titleSpanToOffset") : "";
                String[] toOffsets = titleSpanToOffset.split(",");
                String[] fromOffsets = titleSpanFromOffset.split(",");

                    // With a non-empty ssid, a successful restoreBusiness resolves early and skips
                    // slot registration and commit. If the restore fails, setup starts fresh
                    // below.
                    if (!TextUtils.isEmpty(ssid)) {
                        api.setBusinessSessionID(ssid, jmkey);

                        if (api.restoreBusiness(ssid, jmkey)) {
                            api.setBusinessSessionID(ssid, jmkey);
                            api.setTID(tid);
                            api.setOnSignatureResultListener(this);
                            promise.resolve("");
                            return;
                        }
                        api.setTID(tid);
                        api.reset();
                    } else {
                        api.setTID(tid);
                        api.reset();
                    }


                // Index i must exist in titles, and for types below 30 also in both offset lists.
                // With type "21,35", title "A,B" and fromOffsets "0", slot 21 uses offset index 0
                // and slot 35 needs no offsets; a short list throws ArrayIndexOutOfBoundsException
                // and the promise is rejected.
                for (int i = 0; i < types.length; i++) {
                    int type_ = Integer.parseInt(types[i]);
                    SignatureObj obj;
                    if (type_ < 30) {
                        obj = new SignatureObj(type_, titles[i], Integer.parseInt(fromOffsets[i]), Integer.parseInt(toOffsets[i]));
                        obj.nessesary = true;
                        api.addSignatureObj(obj);
                    } else {
                        obj = new SignatureObj(type_, titles[i]);
                        obj.nessesary = true;
                        api.addSignatureObj(obj);
                    }

                }
                api.setOnSignatureResultListener(this);

                // These ids are the same ones getEncrypt fills with setData, so the two lists must
                // stay in step.
                api.addDataObj(new DataObj(13));
                api.addDataObj(new DataObj(14));
                api.addDataObj(new DataObj(16));
                api.addDataObj(new DataObj(18));

                // The session id is set again after the reset calls above, just before commit.
                if (!TextUtils.isEmpty(ssid)) {
                    api.setBusinessSessionID(ssid, jmkey);
                }
                api.commit();
                promise.resolve("");
            } catch (Exception e) {
                promise.reject(e);
            }
        }

    }


    /**
     * Resolves only later, through onSignatureResult; a dismissed dialog rejects it in
     * onDialogDismiss.
     */
    @ReactMethod
    public void sign(ReadableMap options, Promise promise) {

        Activity activity = getCurrentActivity();
        if (activity != null) {
            log("casign", "sign---   " + options.toString());
            if (api == null) {
                promise.reject("1008", "must init first");
                return;
            }
            try {

                // Stored before the activity starts, because the listener callbacks settle this
                // promise rather than the method itself.
                mPromise = promise;
                int signType =  options.hasKey("type") ? options.getInt("type") : 0;

                // Only types from 20 to 39 are accepted. MSignActivity then picks the dialog by
                // leading digit: 2x opens a single input and 3x a mass input.
                if (signType >= 20 && signType < 40) {
                    MSignActivity.api = api;
                    Intent signActivity = new Intent(activity, MSignActivity.class);
                    signActivity.putExtra("type", signType);
                    activity.startActivity(signActivity);
                } else {
                    promise.reject("1008", "type is not include [20,40)");
                }

            } catch (Exception e) {
                promise.reject(e);
            }
        }

    }


    @ReactMethod
    public void getSignPic(ReadableMap options, Promise promise) {

        Activity activity = getCurrentActivity();
        if (activity != null) {
            log("casign", "getSignPic---   " + options.toString());
            if (api == null) {
                promise.reject("1008", "must init first");
                return;
            }
            try {
                // Without "type", slot 0 is requested.
                int signType =  options.hasKey("type") ? options.getInt("type") : 0;

                Bitmap bmp = api.getSignatureBitmap(signType);
                String str = bitmapToBase64(bmp);

                // Puts the image in base64Img with "1" as data, the same shape onSignatureResult
                // resolves with.
                promise.resolve(makeResultForOptions(str, "1"));

            } catch (Exception e) {
                promise.reject(e);
            }
        }

    }

    /**
     * 应用签名保存后，使用该方法获取当前业务/回访相关信息的加密密文。
     */
    @ReactMethod
    public void getEncrypt(ReadableMap options, Promise promise) {

        Activity activity = getCurrentActivity();
        if (activity != null) {

            if (api == null) {
                promise.reject("1008", "must init first");
                return;
            }
            log("casign", "getEncrypt---   " + options.toString());
            try {
                String formData = options.hasKey("formData") ? options.getString("formData") : "";
                String signer = options.hasKey("signer") ? options.getString("signer") : "";
                String channelId = options.hasKey("channelId") ? options.getString("channelId") : "";

                // Fills the data objects registered in initCA under ids 13, 14 and 16.
                api.setData(13, formData);
                api.setData(14, signer);
                api.setData(16, channelId);

                String signCheck = options.hasKey("signCheck") ? options.getString("signCheck") : "";

                // A failure while setting id 18 is ignored, so the datagram is still built without
                // it.
                try {
                    api.setData(18, signCheck);
                }catch (Exception e){}


                // The result is returned in the data field. The "0" in the image slot makes
                // base64Img "data:image/jpeg;base64,0".
                String encrypt = api.getUploadDataGram();
                if (encrypt!=null){
                    promise.resolve(makeResultForOptions("0", encrypt));
                    return;
                }
                promise.reject("1008", "getEncrypt dada is null");

            } catch (Exception e) {
                log("casign", "getEncrypt---   " + e.toString());
                promise.reject(e);
            }
        }

    }

    /**
     * Needs no activity. With an empty ssid nothing is deleted, but the promise still resolves.
     */
    @ReactMethod
    public void deleteSession( Promise promise){
        if (api == null) {
            promise.reject("1008", "must init first");
            return;
        }
        try {
            if (!TextUtils.isEmpty(ssid)) {
                api.deleteBusinessSession(ssid);
            }

            promise.resolve("");
        } catch (Exception e) {
            promise.reject(e);
        }

    }


    /**
     * Works without initCA: it builds a bare api with no slots and no commit, only to reach stored
     * records.
     */
    @ReactMethod
    public void deleteSignByPolicy(ReadableMap options, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            if (api == null) {
                api = new SignatureAPI(activity, null);

            }
            log("casign", "deleteSignByPolicy---   " + options.toString());

            try {
                String policyCode = options.hasKey("policyCode") ? options.getString("policyCode") : "";

                String modeId = options.hasKey("modeId") ? options.getString("modeId") : "";

                // Deletes only when a buffered record exists for policyCode. An empty modeId
                // removes the policy session with its sub-sessions; otherwise only session
                // policyCode+modeId is removed, e.g. "P1" and "A" give "P1A".
                if (api.hasBufferedRecord(policyCode)){

                    if (TextUtils.isEmpty(modeId)){
                        api.deleteBusinessSessionWithSub(policyCode);
                    }else {
                        api.deleteBusinessSession(policyCode+modeId);
                    }
                }



                promise.resolve("");
            } catch (Exception e) {
                promise.reject(e);
            }
        }

    }

    /**
     * Resolves even when no api exists. Later calls that need the api reject until initCA runs
     * again.
     */
    @ReactMethod
    public void myclear(Promise promise) {

        if (api!=null){
            api.reset();
        }
        api = null;
        ssid = null;

        promise.resolve("");
    }


    /**
     * Resolves with the text "true" or "false", not a boolean. Like deleteSignByPolicy, it builds
     * a bare api when none exists.
     */
    @ReactMethod
    public void hasBufferedRecord(ReadableMap options, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            if (api == null) {
                api = new SignatureAPI(activity, null);

            }
            log("casign", "hasBufferedRecord---   " + options.toString());

            try {
                String policyCode = options.hasKey("policyCode") ? options.getString("policyCode") : "";

                boolean bl = api.hasBufferedRecord(policyCode);

                promise.resolve(String.valueOf(bl));
            } catch (Exception e) {
                promise.reject(e);
            }
        }

    }


    /**
     * A null bitmap or an IOException gives "". Otherwise the image is encoded as lossless PNG,
     * with Base64.DEFAULT adding line breaks to the output.
     */
    private String bitmapToBase64(Bitmap bitmap) {
        String result = "";
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
            }
        }
        return result;
    }


    /**
     * Prefixes the payload with a data-URI header and adds the current local time as text in the
     * yyyy-MM-dd HH:mm:ss pattern.
     */
    @SuppressLint("SimpleDateFormat")
    private WritableMap makeResultForOptions(String base64Img, String code) throws JSONException {

// 获取当前时间
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date_sting = sdf.format(date);

        WritableMap map = Arguments.createMap();
        map.putString("base64Img", "data:image/jpeg;base64,"+base64Img);
        map.putString("data", code);
        map.putString("dateString", date_sting);
        return map;
    }

    /**
     * Does nothing unless a sign call is pending. It points the api back to the module context,
     * since MSignActivity set the api to itself, and then closes that activity before resolving.
     */
    @Override
    public void onSignatureResult(int data_type, Bitmap msg) {
        if (mPromise != null) {
            try {
                api.setContext(context);
                if (MSignActivity.act != null) {
                    MSignActivity.act.finish();
                }
                MSignActivity.act = null;

                String str = bitmapToBase64(msg);
                mPromise.resolve(makeResultForOptions(str, "1"));
            } catch (Exception e) {
                mPromise.reject(e);
            }

            // Cleared even after a rejection, so a later callback cannot settle the same promise
            // twice.
            mPromise = null;
        }
    }

    @Override
    public void onDialogDismiss(int data_type) {
        // Dismiss (cancel is followed by it) closes the host activity and rejects the pending
        // sign promise.
        if (mPromise != null) {
            mPromise.reject("1008", "sign cancelled");
            mPromise = null;
        }
        // Cleanup runs even with no pending promise. Exceptions are ignored, for example when
        // myclear has already set api to null.
        try {
            api.setContext(context);
            if (MSignActivity.act != null) {
                MSignActivity.act.finish();
            }
            MSignActivity.act = null;
        } catch (Exception e) {
        }

    }

    /**
     * Only closes the host activity; the pending promise is settled by onDialogDismiss.
     */
    @Override
    public void onDialogCancel(int dataType) {
        try {
            api.setContext(context);
            if (MSignActivity.act != null) {
                MSignActivity.act.finish();
            }
            MSignActivity.act = null;

        } catch (Exception e) {
        }
    }


    /**
     * Save and delete notifications from the SDK are not used.
     */
    @Override
    public void onBufferSaved(boolean status) {

    }

    @Override
    public void onDataDeleted(boolean status) {

    }


}
