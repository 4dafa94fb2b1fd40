/*
 * Gives JavaScript a shared loading overlay: "show" displays it over the current activity through
 * the DialogHelper singleton, and "hide" dismisses it; neither action calls the callback.
 */
package com.fenrimex.sxbxxe.cordova.dialog;

import com.fenrimex.sxbxxe.dialog.DialogHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

/**
 * 遮罩层
 */
public class CPBDialog extends CordovaPlugin {

	public boolean execute(String action, CordovaArgs args,
	                       CallbackContext callbackContext) throws JSONException {
		boolean bret = true;
		if (action.equals("show")) {
			DialogHelper.instance().showLoading(cordova.getActivity());
		} else if (action.equals("hide")) {
			DialogHelper.instance().dismissLoading();
		} else {
			// Any other action returns false, which Cordova reports as an invalid action.
			bret = false;
		}
		return bret;
	}
}
