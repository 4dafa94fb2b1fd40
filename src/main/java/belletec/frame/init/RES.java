package belletec.frame.init;

import android.content.Context;

/**
 * Looks resources up by name in the application's package, so framework code needs no R class.
 * A name that is not found, or a lookup before init, gives 0.
 */
public class RES {
	private static Context context = null;

	public static void init(Context context) {
		RES.context = context;
	}

	public static int anim(String name) {
		return id(name, "anim");
	}

	private static int id(String name, String type) {
		if (context == null) {
			return 0;
		}
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
