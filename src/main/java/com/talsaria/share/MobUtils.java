/*
 * Opens the ShareSDK one-key share dialog. Its callback rewrites the parameters only for WeChat
 * friends and Moments, sending each as a web page link to the given URL.
 */
package com.talsaria.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 一键分享：以网页形式分享到微信好友、微信朋友圈（不含微信收藏）。
 */
public class MobUtils {

	/**
	 * @param imageUrl 分享图片地址，为空时用应用图标
	 */
	public static void oneKeyShare(Context context, final String title, final String describe, final String url,
			final String imageUrl) {
		OnekeyShare oks = new OnekeyShare();
		//微信收藏隐藏
		oks.addHiddenPlatform(WechatFavorite.NAME);
		oks.setSilent(false);
		oks.setTitle(title);
		oks.setText(describe);
		// The app icon is decoded only when imageUrl is empty, and it is then sent as image data
		// in place of the URL.
		final Bitmap icon = TextUtils.isEmpty(imageUrl) ? BitmapFactory.decodeResource(context.getResources(),
				context.getApplicationContext().getApplicationInfo().icon) : null;
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if (Wechat.NAME.equals(platform.getName())) {//微信好友
					paramsToShare.setTitle(title);
					paramsToShare.setText(describe);
				} else if (WechatMoments.NAME.equals(platform.getName())) {//微信朋友圈
					// Moments gets the title and description joined into one title, with no
					// separate text.
					paramsToShare.setTitle(title + describe);
				} else {
					// Any other platform keeps the parameters the dialog built from setTitle and
					// setText.
					return;
				}
				if (icon != null) {
					paramsToShare.setImageData(icon);
				} else {
					paramsToShare.setImageUrl(imageUrl);
				}
				paramsToShare.setUrl(url);
				paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
			}
		});
		// 启动分享GUI
		oks.show(context);
	}
}
