package belletec.frame.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

/**
 * Process-wide handles the framework reads: the application context, its assets and the system
 * SharedPreferences. The application sets them once at start; each stays null until then.
 */
public class C {
	public static Context context = null;
	public static AssetManager asset = null;
	public static SharedPreferences systemSpf = null;
}
