package belletec.frame.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps at most one showing dialog per key. A dialog leaves the table when it is dismissed.
 */
public class BaseDialogHelper {
	private final Map<String, Dialog> dialogs = new HashMap<String, Dialog>();

	/**
	 * True when nothing is showing under key, so a new dialog may be built for it.
	 */
	public synchronized boolean checkDialog(String key) {
		Dialog dialog = dialogs.get(key);
		if (dialog != null && dialog.isShowing()) {
			return false;
		}
		dialogs.remove(key);
		return true;
	}

	public void showDialog(String key, Dialog dialog) {
		showDialog(key, dialog, null);
	}

	/**
	 * With a listener, cancelling the dialog (back key, outside touch) calls its onCancel().
	 */
	public synchronized void showDialog(final String key, final Dialog dialog, final DialogListener l) {
		if (l != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					l.onCancel();
				}
			});
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				synchronized (BaseDialogHelper.this) {
					if (dialogs.get(key) == dialog) {
						dialogs.remove(key);
					}
				}
			}
		});
		dialogs.put(key, dialog);
		try {
			dialog.show();
		} catch (Exception e) {
			dialogs.remove(key);
		}
	}

	public void dismissDialog(String key) {
		Dialog dialog;
		synchronized (this) {
			dialog = dialogs.remove(key);
		}
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	public synchronized View findDialogView(String key, int viewId) {
		Dialog dialog = dialogs.get(key);
		return dialog == null ? null : dialog.findViewById(viewId);
	}
}
