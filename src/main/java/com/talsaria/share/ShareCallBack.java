/*
 * Receives the outcome of a share: cancel, completion with result data, or error.
 */
package com.talsaria.share;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/**
 * <元数据接口回传参数>
 */
public interface ShareCallBack {

	void onCancel(Platform p, int number);

	void onComplete(Platform p, int number, HashMap<String, Object> data);

	void onError(Platform p, int number, Throwable t);
}
