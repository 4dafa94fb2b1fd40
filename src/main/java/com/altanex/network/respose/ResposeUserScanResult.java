/*
 * Parses the user scan-result reply. It reads the shared status and message, then from "data" a
 * card count, a today-over flag and a list of DataScanResult items.
 */
package com.altanex.network.respose;

import android.text.TextUtils;

import com.altanex.datas.DataScanResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResposeUserScanResult extends ResposeBase {
	
	public int num = 0; //卡片数量
	public boolean isTodayOver = false; //今日是否结束
	
	public ArrayList<DataScanResult> arrayResult = new ArrayList<DataScanResult>();

	/**
	 * Status handling matches the other parsers: null input gives defaults, and a bad "status"
	 * gives -10000 with nothing else read. All of the "data" reading shares one try block, so a
	 * failure at any step leaves every field set before it.
	 */
	public static ResposeUserScanResult parseRespose(JSONObject jsonResult) {
		ResposeUserScanResult respose = new ResposeUserScanResult();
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
						if(!TextUtils.isEmpty(valueIsOver) && "true".equals(valueIsOver))
							respose.isTodayOver = true;
						else
							respose.isTodayOver = false;
					}
					// Items are appended in array order. An element that is not a JSON object
					// throws inside the shared try, so the items before it stay in the list and
					// the later ones are dropped.
					if(jsonObjectData.has("result")){
						JSONArray arrayResult = jsonObjectData.getJSONArray("result");
						if(arrayResult != null && arrayResult.length() > 0 ){
							for(int i = 0; i < arrayResult.length(); i ++){
								JSONObject jsonItemData = arrayResult.getJSONObject(i);
								// Errors in an item's own fields are caught inside DataScanResult.
								// A bad id or type therefore still adds an entry holding zeros and
								// does not end the loop.
								DataScanResult dataScanResult = new DataScanResult(jsonItemData);
								respose.arrayResult.add(dataScanResult);
							}
						}
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
				
		}

		return respose;
	}
}
