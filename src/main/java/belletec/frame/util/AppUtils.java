package belletec.frame.util;

import android.content.Context;

public class AppUtils {

	/**
	 * The app's versionCode from its manifest, or 0 when the package cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
