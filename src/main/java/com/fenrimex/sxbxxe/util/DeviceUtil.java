/*
 * Gathers device and app facts: the installed version name and code, a platform label that tells
 * Amazon hardware from other Android devices, a telephony-based device number, and a remote
 * version check. checkSystemVersion reads the version code through getVersionCode and sends it
 * with the package name in a JSON-RPC request to Constants.mam_server. It hands the server's
 * answer back to the JavaScript side through a React Native Promise. The other methods stand alone
 * and read system state on each call.
 */
package com.fenrimex.sxbxxe.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fenrimex.sxbxxe.config.Constants;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Iterator;

import org.json.JSONObject;

public class DeviceUtil {

    private final static String AMAZON_DEVICE = "Amazon";

    private final static String AMAZON_PLATFORM = "amazon-fireos";

    private final static String ANDROID_PLATFORM = "Android";

    /**
     * Builds a JSON-RPC 2.0 envelope whose params carry packname, type 1 and the current version
     * code, then posts it asynchronously, so the method returns before any answer. Exceptions from
     * reading the version code or building the request body escape to the caller, and then no
     * request is sent. A null promise still sends the request, but its answer is dropped.
     */
    public static void checkSystemVersion(final Context context,
            final Promise promise) throws Exception {
        JSONObject json = new JSONObject();
        json.put("method", "com.apperian.easesdk.updateappversion");
        json.put("id", 1);
        json.put("jsonrpc", "2.0");
        json.put("!version", "1.0");
        JSONObject params = new JSONObject();
        params.put("packname", context.getPackageName());
        params.put("type", 1);
        params.put("clientversion", DeviceUtil.getVersionCode(context));
        json.put("params", params);

        String url = Constants.mam_server;
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(context, url,
                new StringEntity(json.toString()),
                "application/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        if (promise != null) {
                            try {
                                WritableMap map = Arguments.createMap();
                                // A body without a "result" object throws here, and the catch
                                // below turns that into a rejection. Every field is copied as
                                // text: a number 3 becomes "3" and a nested object becomes its
                                // JSON string, so the JavaScript side receives only string values.
                                JSONObject result = response
                                        .getJSONObject("result");
                                Iterator<String> iterator = result.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    Object valueObject = result.get(key);
                                    map.putString(key, valueObject.toString());
                                }
                                promise.resolve(map);
                            } catch (Exception e) {
                                // Both failure paths use code 1002, so only the message tells a
                                // bad reply from a network error.
                                promise.reject("1002", "检测版本更新失败", e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        if (promise != null) {
                            // 网络错误时没有返回 JSON
                            String message = errorResponse != null
                                    ? errorResponse.toString()
                                    : String.valueOf(throwable);
                            promise.reject("1002", message,
                                    throwable);
                        }
                    }
                });
    }

    /**
     * Returns "amazon-fireos" when isAmazonDevice says so and "Android" otherwise.
     */
    public static String getPlatform() {
        String platform;
        if (isAmazonDevice()) {
            platform = AMAZON_PLATFORM;
        } else {
            platform = ANDROID_PLATFORM;
        }
        return platform;
    }

    public static boolean isAmazonDevice() {
        // This is an exact, case-sensitive match on the manufacturer string, so a device reporting
        // "amazon" in lower case counts as plain Android.
        if (Build.MANUFACTURER.equals(AMAZON_DEVICE)) {
            return true;
        }
        return false;
    }

    /**
     * Reads versionName of this app's own package; a package without a version name yields the
     * text "null" rather than a null reference, because of String.valueOf.
     */
    public static String getVersionName(Context context) throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(
                context.getPackageName(), 0);
        String version = packInfo.versionName;
        return String.valueOf(version);
    }

    /**
     * Reads the integer versionCode of this app's package through the application context, and
     * checkSystemVersion sends this number as clientversion; a failed lookup is thrown to the
     * caller.
     */
    public static int getVersionCode(Context context) throws Exception {
        PackageManager manager = context.getApplicationContext()
                .getPackageManager();
        PackageInfo info;

        info = manager.getPackageInfo(context.getPackageName(), 0);

        return info.versionCode;
    }

    /**
     * 获取手机唯一硬件编号，有IMEI或IMSI
     */
    public static String getDeviceSN(Context ctx) {
        // Tries the device ID first, then the subscriber ID, and returns the first non-empty one,
        // trimmed. Returns null if there is no TelephonyManager or if both IDs are null or refused
        // (API 29+ refuses them to apps). An empty subscriber ID is returned as "".
        String sn_number = null;
        TelephonyManager tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {
            // A SecurityException from either lookup is swallowed so the method moves on to the
            // next source instead of failing.
            try {
                sn_number = tm.getDeviceId();
            } catch (SecurityException e) {
            }
            // The empty check comes before trim, so an ID made only of spaces passes and is
            // returned as "".
            if (null != sn_number && !"".equals(sn_number)) {
                return sn_number.trim();
            }

            try {
                sn_number = tm.getSubscriberId();
            } catch (SecurityException e) {
            }
            if (null != sn_number && !"".equals(sn_number)) {
                return sn_number.trim();
            }
        }
        // Reached with sn_number null or "": an empty device ID stays in sn_number when the
        // subscriber lookup is refused, so "" can come back then as well.
        return sn_number == null ? null : sn_number.trim();
    }
}
