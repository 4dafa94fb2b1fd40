/*
 * Singleton that runs WeChat OAuth login and hands either the user profile or an error object to
 * the OnLoginCallback passed to login. When all three saved tokens exist, login reuses them.
 * Otherwise it sends an authorization request to the WeChat client, whose reply must later be fed
 * to the listener returned by getOnRespListener; that listener exchanges the code for tokens,
 * stores them and fetches the profile. getUserInfo refreshes an expired access token and falls
 * back to a fresh authorization when the refresh token has also expired. Every HTTP call waits for
 * its response on the calling thread.
 */
package com.fenrimex.sxbxxe.cordova.wechat;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import belletec.frame.http.BelletecHttp;
import belletec.frame.http.BelletecResponse;
import belletec.frame.init.C;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatManager {
    private static final String APP_ID = "";
    private static final String APP_SECRET = "";
    private static WeChatManager instance;
    /**
     * The application context is stored, so the long-lived singleton keeps no activity alive.
     */
    private Context con = null;
    private IWXAPI api = null;
    private SharedPreferences sp = null;
    /**
     * Holds the value sent with the latest authorization request.
     */
    private String state = null;
    /**
     * Replaced by each login call. All later results, including those from a restarted
     * authorization, go to the most recently set callback.
     */
    private WeChatManager.OnLoginCallback loginCallback = null;
    /**
     * Set by sendAuthRequest and cleared only when sending the request fails.
     */
    private WeChatManager.OnRespListener onRespListener = null;

    public WeChatManager(Context con) {
        this.con = con.getApplicationContext();
        this.sp = C.systemSpf;
        this.init();
    }

    /**
     * Double-checked creation. After the first call, the con argument is ignored.
     */
    public static WeChatManager instance(Context con) {
        if(instance == null) {
            synchronized(WeChatManager.class) {
                if(instance == null) {
                    instance = new WeChatManager(con);
                }
            }
        }

        return instance;
    }

    public IWXAPI api() {
        return this.api;
    }

    private void init() {
        this.api = WXAPIFactory.createWXAPI(this.con, "", true);
        this.api.registerApp("");
    }

    /**
     * Full authorization is requested if any one of the three saved tokens is missing.
     */
    public void login(WeChatManager.OnLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
        String access_token = this.sp.getString("access_token", null);
        String openid = this.sp.getString("openid", null);
        String refresh_token = this.sp.getString("refresh_token", null);
        if(access_token == null || openid == null || refresh_token == null) {
            this.sendAuthRequest();
        } else {
            this.getUserInfo(access_token, openid, refresh_token);
        }
    }

    private void successCallback(JSONObject userInfo) {
        if(this.loginCallback != null) {
            this.loginCallback.onLoginCallback(true, userInfo);
        }

    }

    /**
     * Failure info always has the shape {"errorCode": n, "errorString": s}, which is what
     * OnLoginCallback receives on failure.
     */
    private void errorCallback(int errorCode, String errorString) {
        JSONObject errorInfo = new JSONObject();

        try {
            errorInfo.put("errorCode", errorCode);
            errorInfo.put("errorString", errorString);
        } catch (JSONException e) {
        }

        this.errorCallback(errorInfo);
    }

    private void errorCallback(JSONObject errorInfo) {
        if(this.loginCallback != null) {
            this.loginCallback.onLoginCallback(false, errorInfo);
        }

    }

    /**
     * The listener is created before sending, so a reply can be routed to it. If sendReq returns
     * false, the listener is dropped and only a toast is shown; the login callback is not called.
     */
    private void sendAuthRequest() {
        this.onRespListener = this.createOnRespListener();
        SendAuth.Req req = new SendAuth.Req();
        // This scope is what allows the later sns/userinfo request.
        req.scope = "snsapi_userinfo";
        req.state = this.createState();
        boolean res = this.api.sendReq(req);
        if(!res) {
            this.onRespListener = null;
            Toast.makeText(this.con, "未发现微信客户端", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Produces a number from 0 to 999 as a string, such as "417", and keeps it in state.
     */
    public String createState() {
        this.state = String.valueOf((new SecureRandom()).nextInt(1000));
        return this.state;
    }

    public WeChatManager.OnRespListener getOnRespListener() {
        return this.onRespListener;
    }

    /**
     * Any response that is not an authorization response is ignored.
     */
    private WeChatManager.OnRespListener createOnRespListener() {
        WeChatManager.OnRespListener onRespListener = new WeChatManager.OnRespListener() {
            public void onResp(BaseResp resp) {
                if(resp instanceof SendAuth.Resp) {
                    SendAuth.Resp authResp = (SendAuth.Resp)resp;
                    WeChatManager.this.getUserInfo4Resp(authResp);
                }

            }
        };
        return onRespListener;
    }

    /**
     * First exchanges the authorization code for tokens, then saves them, then fetches the
     * profile. A 200 reply that still contains errcode counts as failure. Missing JSON keys or any
     * other exception end in errorCallback(-1, "Exception : ...").
     */
    public void getUserInfo4Resp(SendAuth.Resp authResp) {
        try {
            String response = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%1s&secret=%2s&code=%3s&grant_type=authorization_code", "", "", authResp.code);
            BelletecResponse cr = BelletecHttp.create().url(response).get().response();
            if(cr == null || cr.code() != 200) {
                this.errorCallback(cr == null?-1:cr.code(), "http error");
                return;
            }

            JSONObject json = JSONObjectInstrumentation.init(cr.content());
            int errcode;
            if(json.has("errcode")) {
                errcode = json.getInt("errcode");
                this.errorCallback(errcode, "access_token error");
                return;
            }

            String access_token = json.getString("access_token");
            String openid = json.getString("openid");
            // The response variable is reused here to hold the refresh token, and next to hold the
            // profile URL.
            response = json.getString("refresh_token");
            // commit writes synchronously before the profile request, so the tokens are kept even
            // if that request fails.
            this.sp.edit().putString("access_token", access_token).putString("openid", openid).putString("refresh_token", response).commit();
            response = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%1s&openid=%2s", access_token, openid);
            cr = BelletecHttp.create().url(response).get().response();
            if(cr != null && cr.code() == 200) {
                json = JSONObjectInstrumentation.init(cr.content());
                if(json.has("errcode")) {
                    errcode = json.getInt("errcode");
                    this.errorCallback(errcode, "userinfo error");
                    return;
                }

                this.successCallback(json);
            } else {
                this.errorCallback(cr == null?-1:cr.code(), "http error");
                return;
            }
        } catch (Exception e) {
            this.errorCallback(-1, "Exception : " + e.getMessage());
            return;
        }

    }

    /**
     * If the first profile request succeeds, its JSON is passed on directly. Only errcode 42001
     * leads to a refresh, followed by a second profile request. For example, 42001 followed by a
     * clean refresh and a clean profile reply yields success with the second profile, while
     * errcode 40001 fails at once with "userinfo error".
     */
    public void getUserInfo(String access_token, String openid, String refresh_token) {
        try {
            String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%1s&openid=%2s", access_token, openid);
            BelletecResponse cr = BelletecHttp.create().url(url).get().response();
            if(cr == null || cr.code() != 200) {
                this.errorCallback(cr == null?-1:cr.code(), "http error");
                return;
            }

            JSONObject json = JSONObjectInstrumentation.init(cr.content());
            int errcode;
            if(json.has("errcode")) {
                errcode = json.getInt("errcode");
                // 42001: access_token expired, try to refresh it
                if(errcode != 42001) {
                    this.errorCallback(errcode, "userinfo error");
                    return;
                }

                url = String.format("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%1s&grant_type=refresh_token&refresh_token=%2s", APP_ID, refresh_token);
                cr = BelletecHttp.create().url(url).get().response();
                if(cr == null || cr.code() != 200) {
                    this.errorCallback(cr == null?-1:cr.code(), "http error");
                    return;
                }

                json = JSONObjectInstrumentation.init(cr.content());
                if(json.has("errcode")) {
                    errcode = json.getInt("errcode");
                    // 42002: refresh_token expired, authorize again
                    if(errcode == 42002) {
                        // The registered login callback stays in place, so the outcome of the new
                        // authorization arrives through the response listener later.
                        this.sendAuthRequest();
                    } else {
                        this.errorCallback(errcode, "refresh_token error");
                    }

                    return;
                }

                access_token = json.getString("access_token");
                openid = json.getString("openid");
                // Only the access token and openid are rewritten; the stored refresh token is
                // kept.
                this.sp.edit().putString("access_token", access_token).putString("openid", openid).commit();
                url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%1s&openid=%2s", access_token, openid);
                cr = BelletecHttp.create().url(url).get().response();
                if(cr == null || cr.code() != 200) {
                    this.errorCallback(cr == null?-1:cr.code(), "http error");
                    return;
                }

                json = JSONObjectInstrumentation.init(cr.content());
                if(json.has("errcode")) {
                    errcode = json.getInt("errcode");
                    this.errorCallback(errcode, "userinfo error");
                    return;
                }
            }

            // json is either the first profile reply or the one fetched after the refresh.
            this.successCallback(json);
        } catch (Exception e) {
            this.errorCallback(-1, "Exception : " + e.getMessage());
        }

    }

    /**
     * success is true with the profile JSON, or false with the errorCode/errorString object.
     */
    public interface OnLoginCallback {
        void onLoginCallback(boolean success, JSONObject info);
    }

    /**
     * Receives the WeChat client's reply. The instance created by createOnRespListener acts only
     * on authorization responses.
     */
    public interface OnRespListener {
        void onResp(BaseResp resp);
    }
}
