/*
 * Callbacks a host implements to receive SDK errors, supply an app time value and learn of a close
 * click with its type.
 */
package com.altanex.app;

import com.altanex.exception.HiARSDKException;

public interface IAltaNexListener {

	public void onHiarErrorException(HiARSDKException e);
	
	public long onHiarGetAppTime();
	
	public void hiarClickPersonalCloseAR(int clickType);
	
}
