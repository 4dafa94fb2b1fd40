/*
 * Turns JPush broadcasts into calls on abstract hooks that a subclass supplies: registration
 * success, a failure action, custom pass-through messages, notification arrival and notification
 * taps. onReceive picks one branch by the intent action, reads that branch's values from the
 * intent extras, writes a timestamped line through LogUtil and calls the matching hook.
 * Pass-through messages are JSON whose msgContent field is decrypted with BackAES when encryptFlag
 * is 1; when receiptFlag is 1 the receiptId is handed to ReceiptService before the hook runs.
 */
package com.example.mysdk.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.example.mysdk.aes.BackAES;
import com.example.mysdk.service.ReceiptService;
import com.example.mysdk.utils.ContentIntence;
import com.example.mysdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CpicJPushRecevier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Actions are compared with equals on the constants, so an intent with a null action
		// matches no branch and nothing happens.
		Bundle bundle = intent.getExtras();

		// 当注册成功时调用
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			LogUtil.writeLog(LogUtil.FormatData(System.currentTimeMillis())+" / "+"极光推送绑定成功:regid=" +regId);
			onCpicBind(context, regId);
		} else if(ContentIntence.FailureAction.equals(intent.getAction())){//当注册失败时调用
			// The failure hook always gets this fixed text; no extra is read from the intent.
			onCpicFailure(context, "绑定失败");
		} 
		// 自定义内容(透传消息)
		else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			// If the payload is not JSON or a field is missing, the exception is caught and msg
			// keeps whatever it held then: the raw payload if parsing failed, or the extracted
			// content if a later field failed, and the hook still runs with it.
			try {
				JSONObject json;
				json = new JSONObject(msg);
				int encryptFlag = json.getInt("encryptFlag");
				if(!TextUtils.isEmpty(encryptFlag+"")&&encryptFlag==1){
					//解密
					 msg = json.getString("msgContent");
					if (!TextUtils.isEmpty(msg)) {
						// Content is decrypted with a fixed key literal and mode argument 0; empty
						// content skips decryption and is passed on as it is.
						msg = BackAES.decrypt(msg, "YOUR_16_BYTE_KEY", 0);
					}
				}else{
					msg = json.getString("msgContent");
				}
				// Example: {"encryptFlag":0,"msgContent":"hi","receiptFlag":1,"receiptId":"r1"}
				// sets msg to "hi", starts ReceiptService with receiptId "r1", then onCpicMessage
				// receives "hi".
				int receiptFlag = json.getInt("receiptFlag");
				if(!TextUtils.isEmpty(receiptFlag+"")&&receiptFlag==1){
					//回执
					String receiptId = json.getString("receiptId");
					Receipt(receiptId, context);
				}
			} catch (JSONException e) {
				
			}catch (Exception e) {
				
			}
			// The hook runs before the log line is written.
			onCpicMessage(context, msg);
			LogUtil.writeLog(LogUtil.FormatData(System.currentTimeMillis())+" / "+"极光自定义透传消息内容:" + msg);
			
		} 
		// 通知
		else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			// getInt returns 0 when the extra is absent.
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			String tital = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);
			LogUtil.writeLog(LogUtil.FormatData(System.currentTimeMillis())+" / "+"极光通知内容:notifactionId="+notifactionId+"  tital="+tital+"  content="+content);
			onCpicNotiication(context, notifactionId, tital, content);
		}
		// 用户点击了通知
		else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			LogUtil.writeLog(LogUtil.FormatData(System.currentTimeMillis())+" / "+"用户点开了通知栏");
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			String tital = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);
			onCpicClickNotiication(context, notifactionId, tital, content);
		}
	}
	/**
	 * 极光推送消息回执
	 * @param receiptid
	 * @param context
	 */
	private void Receipt(String receiptid,Context context){
		// The receipt id goes to ReceiptService under the "receiptId" key; startService returns at
		// once, so the receiver does not wait for the receipt to be sent.
		Intent receiptIntent = new Intent(context, ReceiptService.class); 
		receiptIntent.putExtra("receiptId", receiptid); 
		context.startService(receiptIntent); 
	}
	/**
	 * 接收注册成功后返回的RegId
	 * @param context
	 * @param regId
	 */
	public abstract void onCpicBind(Context context, String regId);
	/**
	 * 注册失败
	 * @param context
	 * @param string
	 */
	public abstract void onCpicFailure(Context context, String string);
	/**
	 * 接收透传消息
	 * @param context
	 * @param msg
	 */
	public abstract void onCpicMessage(Context context, String msg);
	/**
	 * 通知
	 * @param context
	 * @param notifactionId
	 * @param tital
	 * @param content
	 */
	public abstract void onCpicNotiication(Context context, int notifactionId,
			String tital, String content);
	/***
	 * 点击通知
	 * @param context
	 * @param notifactionId
	 * @param tital
	 * @param content
	 */
	public  abstract void onCpicClickNotiication(Context context,
			int notifactionId, String tital, String content);
}
