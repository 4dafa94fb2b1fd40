/*
 * Parses the card-count reply into a status, a message and the number of cards.
 */
package com.altanex.network.respose;

import org.json.JSONObject;

public class ResposeGetCardNum extends ResposeBase {

	public int num = 0; //卡片数量

	/**
	 * Status and message are read first. If "status" is absent or not an integer, the result
	 * carries status -10000 and num 0. The "data" block is optional: without it, or without "num",
	 * num stays 0 while the status already read is kept.
	 */
	public static ResposeGetCardNum parseRespose(JSONObject jsonResult) {
		ResposeGetCardNum respose = new ResposeGetCardNum();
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
			} catch (Exception e) {
				e.printStackTrace();
			}
				
		}

		return respose;
	}
}
