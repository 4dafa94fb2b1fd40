/*
 * Declares the one method that receives a request's status, message, body and file.
 */
package com.fenrimex.sxbxxe.callback;

import java.io.File;

public interface OnCallbackInterface {

	public abstract void onCallback(int status, String message, String responseBody, File file);

}
