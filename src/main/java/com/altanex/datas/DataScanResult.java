/*
 * Reads one scan result's integer id and type from a JSON object, built once for each item of a
 * user scan-result list.
 */
package com.altanex.datas;

import org.json.JSONObject;

public class DataScanResult {

	public int resultId = 0;
	public int resultType = 0;
	
	public DataScanResult(JSONObject jsonObject){
		setDatas(jsonObject);
	}
	
	/**
	 * Null or empty input leaves both fields at 0. If "type" is missing, id may already be set
	 * while type stays 0, because the exception is only printed.
	 */
	public void setDatas(JSONObject jsonObject){
		try {
			if (jsonObject != null && jsonObject.length() != 0) {
				resultId = jsonObject.getInt("id");
				resultType = jsonObject.getInt("type");
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
