/*
 * Holds per-environment configuration (app key, developer key, cloud address, service URLs) and
 * returns the set that matches a static environment code. Callers set the code with setEnv, and
 * each getter compares it with "FT", "SIT", "UAT", "PPR" or "PRD" to pick the matching field. For
 * app key, developer key and cloud URL, a null or unmatched code falls back to values given
 * through the setters. The environment code is static, so every caller sees the same selection.
 */
package com.example.hcicloud.entity;

public class AccountInfo {
	/**
	 * Created on the first getInstance call and reused for every later call.
	 */
	private static AccountInfo mInstance;
	
	/**
	 * Shared by all callers; null makes the getters return setter-supplied values or null.
	 */
	private static String env = null;

	/**
	 * Read only when env is null or matches none of the five codes; setAppKey writes it.
	 */
	private String appKey = "";
	
	private String appKey_ft = "your_app_key";
	private String appKey_sit = "your_app_key";
	private String appKey_uat = "your_app_key";
	private String appKey_ppr = "your_app_key";
	private String appKey_prd = "your_app_key";

	private String developerKey = "";
	
	private String developerKey_ft = "developer_key";
	private String developerKey_sit = "developer_key";
	private String developerKey_uat = "developer_key";
	private String developerKey_ppr = "developer_key";
	private String developerKey_prd = "developer_key";

	private String cloudUrl = "";
	
	private String cloudUrl_ft = "10.182.88.114:8888";
	private String cloudUrl_sit = "nlu-sit.example/nlu";
	private String cloudUrl_uat = "nlu-uat.example/nlu";
	private String cloudUrl_ppr = "nlu-ppr.example/nlu";
	private String cloudUrl_prd = "nlu.example/nlu";
	
	private String url_ft = "http://10.182.82.90/SXAPP";			//ft
	private String url_sit = "http://kf-sit.example/SXAPP";	//sit
	private String url_uat = "http://kf-uat.example/SXAPP";	//uat
	private String url_ppr = "http://kf-ppr.example/SXAPP";	//ppr
	private String url_prd = "http://kf.example/SXAPP";		//prd
	
	private String capKey = "asr.cloud.freetalk";
	
	private String ft = "FT";
	private String sit = "SIT";
	private String uat = "UAT";
	private String ppr = "PPR";
	private String prd = "PRD";
	
	private String url_imcc_sit = "http://chat-test.example/mobwebchatsx/";
	private String url_imcc_uat = "http://chat-test.example/mobwebchatsx/";
	private String url_imcc_prd = "http://chat.example/mobwebchatsx/";
	
	public static AccountInfo getInstance() {
		if (mInstance == null) {
			mInstance = new AccountInfo();
		}

		return mInstance;
	}
	
	public static String getEnv() {
		return env;
	}
	
	public static void setEnv(String env) {
		AccountInfo.env = env;
	}
	
	public void setAppKey(String appKey){
		this.appKey = appKey;
	}
	
	public void setDeveloperKey(String developerKey){
		this.developerKey =developerKey;
	}
	
	public void setCloudUrl(String cloudUrl){
		this.cloudUrl = cloudUrl;
	}
	public String getCapKey() {
		return capKey;
	}
	/**
	 * Chained ternaries test env in order; for example "UAT" returns developerKey_uat. The
	 * comparison is case-sensitive, so "uat" falls through to developerKey.
	 */
	public String getDeveloperKey() {
		return env==null?developerKey:env.equals(ft)?developerKey_ft
				:env.equals(sit)?developerKey_sit
				:env.equals(uat)?developerKey_uat
				:env.equals(ppr)?developerKey_ppr
				:env.equals(prd)?developerKey_prd:developerKey;
	}

	public String getAppKey() {
		return env==null?appKey:env.equals(ft)?appKey_ft
				:env.equals(sit)?appKey_sit
				:env.equals(uat)?appKey_uat
				:env.equals(ppr)?appKey_ppr
				:env.equals(prd)?appKey_prd:appKey;
	}


	public String getCloudUrl() {
		return env==null?cloudUrl:env.equals(ft)?cloudUrl_ft
				:env.equals(sit)?cloudUrl_sit
				:env.equals(uat)?cloudUrl_uat
				:env.equals(ppr)?cloudUrl_ppr
				:env.equals(prd)?cloudUrl_prd:cloudUrl;
	}
	
	/**
	 * Only SIT, UAT and PRD have chat URLs; FT, PPR, null or any other code give null.
	 */
	public String getImccUrl(){
		return env==null?null:env.equals(sit)?url_imcc_sit:env.equals(uat)?url_imcc_uat:env.equals(prd)?url_imcc_prd:null;
	}
	
	/**
	 * Unlike the key getters there is no setter-backed fallback: a null or unknown env returns
	 * null.
	 */
	public String getUrl() {
		String s = null;
		if(env!=null){
			if(env.equals(ft)){
				s = url_ft;
			}else if(env.equals(sit)){
				s = url_sit;
			}else if(env.equals(uat)){
				s = url_uat;
			}else if(env.equals(ppr)){
				s = url_ppr;
			}else if(env.equals(prd)){
				s = url_prd;
			}
		}
		return s;
	}
	
	/**
	 * Returns a string flag that is "false" only for PRD and "true" otherwise, including when env
	 * is null.
	 */
	public String getIsPrintLog(){
		return env==null?"true":env.equals(prd)?"false":"true";
	}
	
	/**
	 * Same value whatever env is set to.
	 */
	public String getSpeed(){
		return "5";
	}
}
