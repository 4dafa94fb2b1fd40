/*
 * Opens a URL with whatever activity handles ACTION_VIEW; a null or empty URL does nothing.
 */
package belletec.frame.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserUtils {

	// =============================================================================

	public static void OpenBrowser(Context con, String url) {
		if (url != null && !url.equals("")) {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK lets con be an application or service Context, not only an Activity.
			viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			con.startActivity(viewIntent);
		}
	}

	// =============================================================================
}
