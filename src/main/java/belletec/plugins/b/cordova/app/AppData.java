/*
 * Gives Cordova JavaScript the environment string stored by Plugins.initEnvironment through a
 * single "getEnvironment" action. Any other action returns false, which Cordova treats as an
 * unrecognised action.
 */
package belletec.plugins.b.cordova.app;

import belletec.plugins.Plugins;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

/**
 * 获取App环境信息
 */
public class AppData extends CordovaPlugin {

	/*
	 * (non-Javadoc)
	 * @see
	 * org.apache.cordova.CordovaPlugin#execute(java.lang.String,
	 * org.apache.cordova.CordovaArgs,
	 * org.apache.cordova.CallbackContext)
	 */
	@Override
	public boolean execute(final String action, final CordovaArgs args,
			final CallbackContext callbackContext) throws JSONException {

		if ("getEnvironment".equals(action)) {
			callbackContext.success(Plugins.environment);
			return true;
		} else {
			return false;
		}
	}
}
