package belletec.frame.log;

import android.util.Log;

/**
 * Framework log: debug and error lines go to the Android log under the caller's tag.
 */
public class D {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
