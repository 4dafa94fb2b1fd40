/*
 * Adapts Baidu push callbacks from PushMessageReceiver into abstract onCpic hooks for a subclass,
 * then logs each event through showMsg, which prefixes a timestamp and writes via LogUtil. Every
 * override calls its hook first and logs afterwards, so a hook that throws stops the log line. A
 * successful bind, errorCode 0, also stores the channelId in the static MyPushImp.registId.
 * Message payloads are unpacked the same way as in the JPush receiver: msgContent is decrypted
 * with BackAES when encryptFlag is 1, and receiptFlag 1 sends the receiptId to ReceiptService.
 */
package com.example.mysdk.recevier;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.example.mysdk.MyPushImp;
import com.example.mysdk.aes.BackAES;
import com.example.mysdk.service.ReceiptService;
import com.example.mysdk.utils.LogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CpicPushRecevier extends PushMessageReceiver {
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		// The hook is called for every result, failures included, and before registId is assigned,
		// so during a successful bind it still sees the previous MyPushImp.registId.
		onCpicBind(context, errorCode, appid, userId, channelId, requestId);
		if (errorCode == 0) {
			// 绑定成功
			MyPushImp.registId = channelId;
			showMsg(
					"绑定百度推送成功:" + "  appid=" + appid + "  userId=" + userId + "  channelId=" + channelId + "  requestId="
							+ requestId);
		}
		
	}
	public abstract void onCpicBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);
	
	@Override
	public void onMessage(Context context, String message, String customContentString) {
		// Starting from the raw message means a payload that is not JSON reaches the hook
		// unchanged.
		String messageString = message;
		try {
			JSONObject json;
			json = new JSONObject(messageString);
			int encryptFlag = json.getInt("encryptFlag");
		
			if(!TextUtils.isEmpty(encryptFlag+"")&&encryptFlag==1){
				//解密
				 messageString = json.getString("msgContent");
				if (!TextUtils.isEmpty(messageString)) {
					// Only non-empty content is decrypted, with a fixed key literal and mode
					// argument 0.
					messageString = BackAES.decrypt(messageString, "YOUR_16_BYTE_KEY", 0);
				}
			}else{
				messageString = json.getString("msgContent");
			}
			
			// receiptFlag is read after msgContent, so if it is missing the exception comes after
			// messageString already holds the extracted or decrypted content, and that content is
			// what the hook receives.
			int receiptFlag = json.getInt("receiptFlag");
		
			if(!TextUtils.isEmpty(receiptFlag+"")&&receiptFlag==1){
				//回执
				String receiptId = json.getString("receiptId");
				// The receipt is requested before the hook runs, whatever the hook then does.
				Receipt(receiptId, context);
			}
			
		} catch (JSONException e) {
		
		}catch (Exception e) {
			
		}
		// customContentString is forwarded as delivered and is never parsed here.
		onCpicMessage(context, messageString, customContentString);
		String messageInfo = "透传消息 message=\"" + messageString + "\" customContentString=" + customContentString;
		showMsg(messageInfo);
	}
	public abstract void onCpicMessage(Context context, String messageString, String customContentString);

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		onCpicNotificationClicked(context, title, description, customContentString);
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		showMsg(notifyString);
	}
	public abstract void onCpicNotificationClicked(Context context, String title, String description, String customContentString);

	@Override
	public void onNotificationArrived(Context context, String title, String description, String customContentString) {
		onCpicNotificationArrived(context, title, description, customContentString);
		String notifyString = "消息送达" + "  title=\"" + title
				+ "\" description=\"" + description
				+ "\" customContent=" + customContentString;
		showMsg(notifyString);
	}
	public abstract void onCpicNotificationArrived(Context context, String title, String description, String customContentString);

	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId) {
		// Tag lists are passed through as received; the log shows them through List.toString, for
		// example [a, b].
		onCpicSetTags(context, errorCode, sucessTags, failTags, requestId);
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		showMsg(responseString);
		
	}
	
	public abstract void onCpicSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId);

	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId) {
		onCpicDelTags(context, errorCode, sucessTags, failTags, requestId);
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		showMsg(responseString);
	}
	public abstract void onCpicDelTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId);

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
		onCpicListTags(context, errorCode, tags, requestId);
		// requestId reaches the hook but is left out of the log line.
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		showMsg(responseString);
	}
	public abstract void onCpicListTags(Context context, int errorCode, List<String> tags, String requestId);

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		onCpicUnbind(context, errorCode, requestId);
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		// The hook has already run for every errorCode, but only a successful unbind is logged.
		if (errorCode == 0) {
		showMsg(responseString);
		}
	}
	public abstract void onCpicUnbind(Context context, int errorCode, String requestId);
	/**
	 * 推送消息回执
	 * 
	 * @param receiptid
	 * @param context
	 */
	private void Receipt(String receiptid, Context context) {
		// Same receipt hand-off as the JPush receiver: the id travels under "receiptId" and the
		// service does the work.
		Intent receiptIntent = new Intent(context, ReceiptService.class);
		receiptIntent.putExtra("receiptId", receiptid);
		context.startService(receiptIntent);
	}

	private void showMsg(String message) {
		// Every line from this receiver gets a "yyyy-MM-dd HH:mm:ss" prefix and a wider separator
		// than the JPush receiver uses.
		LogUtil.writeLog(LogUtil.FormatData(System.currentTimeMillis()) + "   /   " + message);
	}
}
