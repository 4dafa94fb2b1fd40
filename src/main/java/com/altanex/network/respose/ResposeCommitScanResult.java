/*
 * Parses the server's reply to a scan commit into a status, a message, a card count and a flag
 * saying whether today is over.
 */
package com.altanex.network.respose;

import android.text.TextUtils;

import org.json.JSONObject;

public class ResposeCommitScanResult extends ResposeBase {
	
	public int num = 0; 				//卡片数量
	public boolean isTodayOver = false; //今日是否结束

	/**
	 * A null input returns all defaults, with status 0. A missing or non-integer "status" sets
	 * status to -10000 and returns at once. A missing "data" object is only printed, so status and
	 * message stay set while num and isTodayOver keep their defaults.
	 */
	public static ResposeCommitScanResult parseRespose(JSONObject jsonResult) {
		ResposeCommitScanResult respose = new ResposeCommitScanResult();
		if (jsonResult != null) {
			try {
				respose.status = jsonResult.getInt("status");
				respose.message = jsonResult.optString("message");
			} catch (Exception e) {
				e.printStackTrace();
				respose.status = -10000;
				respose.message = "解析网络数据错误!";
				return respose;
			}
			
			try {
					JSONObject jsonObjectData = jsonResult.getJSONObject("data");
					if(jsonObjectData.has("num")){
						respose.num = jsonObjectData.getInt("num");
					}
					if(jsonObjectData.has("is_over")){
						String valueIsOver = jsonObjectData.getString("is_over");
						// Only the exact text "true" sets the flag; for example "TRUE" or "1" give
						// false.
						if(!TextUtils.isEmpty(valueIsOver) && "true".equals(valueIsOver))
							respose.isTodayOver = true;
						else
							respose.isTodayOver = false;
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
				
		}

		return respose;
	}
}
