/*
 * Builds signed query strings for the card API. buildUrlParams hashes the secret with the app time
 * through encryptAppSecret. It then merges the fixed and extra parameters and signs them through
 * buildSign. The hashed secret feeds only the sign; the returned string carries the key, time,
 * sign and extras, never the secret.
 */
package com.altanex.network.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class URLUtil {

	/**
	 * An empty or null secret yields an empty string, not a hash of the time alone. Otherwise the
	 * time is appended as decimal text after the first hash, so 1500 adds the characters "1500".
	 */
	public static String encryptAppSecret(String appSecret,long appTime){
	
		//md5(md5(appSecret) + 时间戳appTime)
		String strAppSecret ="";
		if(TextUtils.isEmpty(appSecret))
			strAppSecret = "";
		else{
			String strTemp1 = MD5.md5EncryptString(appSecret) + appTime;
			strAppSecret = MD5.md5EncryptString(strTemp1);
		}
		
		return strAppSecret;
	}
	
	/**
	 * Keys are sorted in String natural order, which is case-sensitive with uppercase first, yet
	 * only the values are joined, with no separators. A null value is appended as the text "null".
	 * A null or empty map gives an empty sign.
	 */
	public static String buildSign(HashMap<String,String> mapKeyValue){
		
		String strSign ="";
		
		if(mapKeyValue != null && mapKeyValue.size() != 0 ){
			List<String> keys = new ArrayList<String>(mapKeyValue.keySet());
	        Collections.sort(keys);
	        
	        StringBuilder strBuilderSign = new StringBuilder();
	        //循环赋值每个key对应的值，追加到字符串
	        for (int i = 0; i < keys.size(); i++) {
	            String key = keys.get(i);
	            String value = mapKeyValue.get(key);
	            strBuilderSign.append(value);
	        }
	        
	        strSign = MD5.md5EncryptString(strBuilderSign.toString());
		}
		
		return strSign;
	}
	
	/**
	 * 构造URL参数：
	 * 1.sign生成：1. 采用字典排列法，对key进行排序，然后根据排序后的key拿到对应的值，并进行拼接 2. 排序后按顺序拼接value，格式是StringBuilder
	 *  3. 用stringbuilder生成的字符串去做md5，生成sign
	 * 2.拼接URL参数，并返回
	 * @param strAppKey
	 * @param strAppSecret
	 * @param appTime
	 * @param mapKeyValueOther
	 * @return
	 */
	public static String buildUrlParams(String strAppKey,String strAppSecret,long appTime,HashMap<String,String> mapKeyValueOther){
		
		HashMap<String,String> mapParams = new HashMap<String,String>();
		mapParams.put("appkey", strAppKey);
		mapParams.put("appsecret",encryptAppSecret(strAppSecret,appTime));
		mapParams.put("apptime", appTime+"");
		
		// Extras are merged after the three fixed entries. An extra key named appkey, appsecret or
		// apptime therefore replaces the fixed value in the sign, yet still appears a second time
		// in the URL.
		if(mapKeyValueOther != null && mapKeyValueOther.size() > 0 ){
			Iterator<String> iter = mapKeyValueOther.keySet().iterator();  
			while (iter.hasNext()) {  
				String strKey = iter.next();
				String strValue = mapKeyValueOther.get(strKey);
				mapParams.put(strKey, strValue);
			}
		}
			
		String strSign = buildSign(mapParams);
		
		//添加URL
		StringBuilder strBuilderURLParams = new StringBuilder();
		
		strBuilderURLParams.append("appkey=" + strAppKey);
		strBuilderURLParams.append("&apptime=" + appTime);
		strBuilderURLParams.append("&sign=" + strSign);
		
		// Extras follow the map's iteration order and are not URL-encoded. The server's check does
		// not depend on this order, because buildSign sorts the keys.
		if(mapKeyValueOther != null && mapKeyValueOther.size() > 0 ){
			Iterator<String> iter = mapKeyValueOther.keySet().iterator();  
			while (iter.hasNext()) {  
				String strKey = iter.next();
				String strValue = mapKeyValueOther.get(strKey);
				strBuilderURLParams.append("&"+strKey + "=" + strValue);
			}
		}
			
		return strBuilderURLParams.toString();
	}
}
