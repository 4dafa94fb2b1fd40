/*
 * Builds each push-gateway endpoint by appending a fixed path to one private base address, so
 * changing baseUrl moves every endpoint together. The fields other than baseUrl are public, static
 * and not final, so any code can reassign one at run time, and later reads see the new value.
 */
package com.example.mysdk.utils;

/**
 * The push gateway's addresses and the broadcast action of a failed binding.
 */
public class ContentIntence {
	private static final String baseUrl = "https://mpush.example/mpp";

	public static String initUrl = baseUrl + "/init";
	public static String bindUrl = baseUrl + "/bind";
	public static String updateAliasUrl = baseUrl + "/updateAlias";
	public static String addTagUrl = baseUrl + "/addTag";
	public static String deleteTagUrl = baseUrl + "/deleteTag";
	public static String searchTagUrl = baseUrl + "/searchTag";
	public static String unbindUrl = baseUrl + "/unbind";
	public static String TagPushUrl = baseUrl + "/tagPush";
	public static String SmartTagPushUrl = baseUrl + "/smartTagPush";
	public static String AliasPushUrl = baseUrl + "/aliasPush";
	public static String PlatformPushUrl = baseUrl + "/platformPush";
	public static String ReceiptUrl = baseUrl + "/receipt";
	public static String QueryMsgUrl = baseUrl + "/queryMsg";

	/** Broadcast when binding failed after the last retry. */
	public static String FailureAction = "com.example.mysdk.action.BIND_FAILURE";
}
