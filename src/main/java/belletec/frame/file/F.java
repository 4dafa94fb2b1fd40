package belletec.frame.file;

import belletec.plugins.Plugins;

/**
 * The app's file folders; they are the plugin folders set up by Plugins.initPath.
 */
public class F {

	/**
	 * The root folder, created if missing, ending in a separator.
	 */
	public static String getRootPath() {
		return Plugins.getRootPath();
	}
}
