/*
 * Takes a three-element array from JavaScript and passes its title, message and url as Intent
 * extras to ShareActivity, which is started from the current Activity. The private show method
 * builds a OnekeyShare panel that hides WeChat favorites. It also sets per-platform content, using
 * the app's launcher icon as the image. show depends on the context field that the constructor
 * sets.
 */
package com.fenrimex.sxbxxe.react.modules.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fenrimex.sxbxxe.ui.ShareActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

public class HybridShare extends ReactContextBaseJavaModule {
    /**
     * Holds the React application context, which show uses to load resources and to display the
     * share panel.
     */
    private Context context;
    public HybridShare(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public String getName() {
        return "HybridShare";
    }

    @ReactMethod
    public void shareMessage(final ReadableArray messageArr) {
        // Reads indexes 0, 1 and 2 in that order: title, message, url. They are read before the
        // Activity is checked.
        final String title = messageArr.getString(0);
        final String message = messageArr.getString(1);
        final String url = messageArr.getString(2);

        Activity activity = getCurrentActivity();
        // When no Activity is in the foreground, the share is dropped and nothing is reported
        // back.
        if (activity == null) {
            return;
        }
        Intent mIntent = new Intent(activity, ShareActivity.class);
        mIntent.putExtra("title", title);
        mIntent.putExtra("message", message);
        mIntent.putExtra("url", url);

        activity.startActivity(mIntent);
    }

    private void show(String title, String text, String url) {
        OnekeyShare oks = new OnekeyShare();

        //微信收藏隐藏
        oks.addHiddenPlatform(WechatFavorite.NAME);

        oks.setSilent(false);//是否静默
        oks.setTitle(title);
        oks.setText(text);
        Resources resource = context.getResources();
        // Decodes the application's icon resource into one Bitmap, so both WeChat branches send
        // the same image.
        final Bitmap eventImg = BitmapFactory.decodeResource(resource, context.getApplicationContext().getApplicationInfo().icon);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                    @Override
                    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                        // WeChat friends get title, text, image and link as a web page share.
                        // Platforms matched by neither branch keep the title and text set on oks
                        // above.
                        if (Wechat.NAME.equals(platform.getName())) {//微信好友
                            paramsToShare.setTitle(title);
                            paramsToShare.setText(text);
                            paramsToShare.setImageData(eventImg);
                            paramsToShare.setUrl(url);
                            paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                        }else if (WechatMoments.NAME.equals(platform.getName())) {//微信朋友圈
                            // Moments joins title and text into the title and sets no separate
                            // text.
                            paramsToShare.setTitle(title + text);
                            paramsToShare.setImageData(eventImg);
                            paramsToShare.setUrl(url);
                            paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                        }
                    }
        });

        // 启动分享GUI
        oks.show(context);
    }
}
