package belletec.frame.helper;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen metrics of the device, read again on each newInstance (e.g. after a rotation).
 */
public class MobileParams {
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;

	public static MobileParams newInstance(Activity act) {
		DisplayMetrics dm = act.getResources().getDisplayMetrics();
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		return new MobileParams();
	}
}
