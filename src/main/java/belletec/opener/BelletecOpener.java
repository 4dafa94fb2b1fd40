/*
 * open() builds one ACTION_VIEW intent with a file Uri and the MIME type from the extension. With
 * a package name it tries that app first. On failure it clears the package and tries again, so any
 * matching app may answer. Each failure to start is logged; open() returns false only when the
 * last try fails.
 */
package belletec.opener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import belletec.frame.log.D;

import java.io.File;
import java.util.Locale;

/**
 * Opens a local file in another app: BelletecOpener.with(context).packageName(pkg).open(path).
 * The file's type comes from its extension. When the named app cannot take it, any app that views
 * that type is asked instead.
 */
public class BelletecOpener {
	private static final String TAG = "BelletecOpener";
	private final Context context;
	private String packageName = null;

	private BelletecOpener(Context context) {
		this.context = context;
	}

	public static BelletecOpener with(Context context) {
		return new BelletecOpener(context);
	}

	public BelletecOpener packageName(String packageName) {
		this.packageName = packageName;
		return this;
	}

	public boolean open(String path) {
		File file = new File(path);
		String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
		// Lower-cased with Locale.US so the lookup does not depend on the device's language.
		String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Needed because the context may not be an Activity, and starting an activity from such a
		// context needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		if (packageName != null) {
			intent.setPackage(packageName);
			if (start(intent)) {
				return true;
			}
			// Clearing the package lets the second try go to any app that handles the type.
			intent.setPackage(null);
		}
		return start(intent);
	}

	private boolean start(Intent intent) {
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			D.e(TAG, "open : " + e.getMessage());
			return false;
		}
	}
}
