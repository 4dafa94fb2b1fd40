/*
 * Shows the app's standard dialogs through one shared helper built on BaseDialogHelper. Each show
 * method first calls checkDialog with its own string key and returns without building anything
 * when that is false. Otherwise it builds an AlertDialog and hands it to showDialog under the same
 * key; button handlers and the dismiss methods call dismissDialog with that key before notifying
 * the DialogListener. The progress dialog also has an animator field that drives its
 * RoundCornerProgressBar, looked up again by key and view id on every frame.
 */
package com.fenrimex.sxbxxe.dialog;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import belletec.frame.dialog.BaseDialogHelper;
import belletec.frame.dialog.DialogListener;

import com.fenrimex.sxbxxe.R;
import com.fenrimex.sxbxxe.view.progress.RoundCornerProgressBar;

@SuppressLint("InflateParams")
public class DialogHelper extends BaseDialogHelper {
	
	/**
	 * volatile lets the double-checked locking in instance() publish a fully built object, and the
	 * lock is taken only while the field is still null.
	 */
	private volatile static DialogHelper instance = null;
	
	public static DialogHelper instance() {
		if (instance == null) {
			synchronized (DialogHelper.class) {
				if (instance == null) {
					instance = new DialogHelper();
				}
			}
		}
		return instance;
	}

	public void showAbout(Activity act) {
		String key = "showAbout";
		if (!checkDialog(key)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		
		String message = act.getString(R.string.app_name);
		try {
			PackageManager packageManager = act.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo( act.getPackageName(), 0);
			String versionName = packInfo.versionName;
			int versioncode = packInfo.versionCode;
			// Example: versionName 1.2 and versionCode 5 append " v1.2(5)" to the app name. If the
			// lookup throws NameNotFoundException, the message is the app name alone.
			message = message + " v" + versionName + "(" + versioncode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissDialog("showAbout");
			}
		});
		showDialog(key, builder.create());
	}

	public void showAlert1(Activity act, String title, final String message, final DialogListener l) {
		String key = "showAlert1";
		if (!checkDialog(key)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		// A null or empty title leaves the dialog without one.
		if (title != null && !title.equals("")) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The key given to dismissDialog is the same literal used for checkDialog and
				// showDialog in this method.
				dismissDialog("showAlert1");
				if (l != null) {
					l.onConfirm();
				}
			}
		});
		// Unlike showAlert2, showAlertEdit and showUpdate, this passes no listener to showDialog,
		// so l is reached only through the OK button.
		showDialog(key, builder.create());
	}

	public void showAlert2(Activity act, String title, String message, final DialogListener l) {
		String key = "showAlert2";
		if (!checkDialog(key)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		if (title != null && !title.equals("")) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissDialog("showAlert2");
				if (l != null) {
					l.onConfirm();
				}
			}
		});
		// Both buttons dismiss under the same key; the negative one reports onCancel instead of
		// onConfirm.
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissDialog("showAlert2");
				if (l != null) {
					l.onCancel();
				}
			}
		});
		showDialog(key, builder.create(), l);
	}
	
	public void showAlertEdit(Activity act, String title, String text, final String edit, final DialogListener l) {
		String key = "showAlertEdit";
		if (!checkDialog(key)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		if (title != null && !title.equals("")) {
			builder.setTitle(title);
		}
		
		View view = LayoutInflater.from(act).inflate(R.layout.dialog_alert_edit, null);
		TextView textView = (TextView) view.findViewById(R.id.text);
		if (text != null && !text.equals("")) {
			textView.setText(text);
		}
		
		final EditText editText = (EditText) view.findViewById(R.id.edit);
		// The cursor is placed after the prefilled text. With a null or empty edit, the field
		// keeps whatever the layout gives it.
		if (edit != null && !edit.equals("")) {
			editText.setText(edit);
			editText.setSelection(edit.length());
		}
		
		builder.setView(view);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissDialog("showAlertEdit");
				if (l != null) {
					// The text is read at click time, so whatever the user typed is passed,
					// possibly an empty string.
					l.onEditConfirm(editText.getText().toString());
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissDialog("showAlertEdit");
				if (l != null) {
					l.onCancel();
				}
			}
		});
		showDialog(key, builder.create(), l);
	}

	/**
	 * Every shorter overload ends in the four-argument one. Without an explicit flag the dialog is
	 * cancelable, and without text the text view is hidden, since null and empty text are treated
	 * alike.
	 */
	public void showLoading(Activity act) {
		showLoading(act, true);
	}
	
	public void showLoading(Activity act, DialogListener l) {
		showLoading(act, true, l);
	}
	
	public void showLoading(Activity act, boolean isCancel) {
		showLoading(act, isCancel, "");
	}
	
	public void showLoading(Activity act, boolean isCancel, DialogListener l) {
		showLoading(act, isCancel, null, l);
	}
	
	public void showLoading(Activity act, boolean isCancel, String text) {
		showLoading(act, isCancel, text, null);
	}
	
	public void showLoading(Activity act, boolean isCancel, String text, final DialogListener l) {
		String key = "showLoading";
		if (!checkDialog(key)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.Dialog_Null);
		
		View view = LayoutInflater.from(act).inflate(R.layout.dialog_loading, null);
		TextView tv = (TextView) view.findViewById(R.id.text);
		if (text != null && !text.equals("")) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
		} else {
			tv.setVisibility(View.GONE);
			tv.setText("");
		}

		builder.setView(view);
		// With isCancel false, back press and touches outside do not cancel the dialog, so
		// onCancel is reached only if cancel() is called on it.
		builder.setCancelable(isCancel);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (l != null) {
					l.onCancel();
				}
			}
		});
		// No listener is passed to showDialog here, so cancellation reaches l only through the
		// OnCancelListener above.
		showDialog(key, builder.create());
	}

	public void dismissLoading() {
		dismissDialog("showLoading");
	}
	
	public void showProgressDialog(Activity act) {
		showProgressDialog(act, true);
	}
	
	public void showProgressDialog(Activity act, final DialogListener l) {
		showProgressDialog(act, true, l);
	}
	
	public void showProgressDialog(Activity act, boolean isCancel) {
		showProgressDialog(act, isCancel, "");
	}
	
	public void showProgressDialog(Activity act, boolean isCancel, DialogListener l) {
		showProgressDialog(act, isCancel, null, l);
	}
	
	public void showProgressDialog(Activity act, boolean isCancel, String text) {
		showProgressDialog(act, isCancel, text, null);
	}
	
	/**
	 * Built the same way as the four-argument showLoading, but with the dialog_progress layout,
	 * whose roundCornerProgressBar view getProgressBar looks up.
	 */
	public void showProgressDialog(Activity act, boolean isCancel, String text, final DialogListener l) {
		String key = "showProgressDialog";
		if (!checkDialog(key)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.Dialog_Null);
		
		View view = LayoutInflater.from(act).inflate(R.layout.dialog_progress, null);
		TextView tv = (TextView) view.findViewById(R.id.text);
		if (text != null && !text.equals("")) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
		} else {
			tv.setVisibility(View.GONE);
			tv.setText("");
		}
		builder.setView(view);
		builder.setCancelable(isCancel);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (l != null) {
					l.onCancel();
				}
			}
		});
		showDialog(key, builder.create());
	}
	
	private ValueAnimator progressAnimation = null;
	
	/**
	 * Returns null when findDialogView finds nothing for that key and id. Otherwise the view is
	 * cast, so that id must belong to a RoundCornerProgressBar.
	 */
	public RoundCornerProgressBar getProgressBar() {
		View view = findDialogView("showProgressDialog", R.id.roundCornerProgressBar);
		RoundCornerProgressBar bar = null;
		if (view != null) {
			bar = (RoundCornerProgressBar) view;
		}
		return bar;
	}
	
	/**
	 * Any running animation is cancelled first, so only one drives the bar. Each cycle counts from
	 * 1 to 100 over 2000 ms and restarts; 999 repeats give 1000 cycles, about 2000 seconds in all.
	 */
	public void progressAnimationStart() {
		progressAnimationCancel();
		progressAnimation = ValueAnimator.ofInt(1, 100);
		progressAnimation.setDuration(2000);
		progressAnimation.setInterpolator(new AccelerateDecelerateInterpolator());// 先加速再减速
		progressAnimation.setRepeatCount(999);
		progressAnimation.setRepeatMode(ValueAnimator.RESTART);// 重新开始
		// 监听动画的过程，在getAnimatedValue中取到当前的变化值
		progressAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The bar is looked up on each frame, so frames while the progress dialog is
				// absent change nothing.
				Integer value = (Integer) animation.getAnimatedValue();
				if (getProgressBar() != null) {
					getProgressBar().setProgress(value);
				}
			}
		});
		progressAnimation.start();
	}
	
	/**
	 * Setting the field to null lets a later start or a second cancel see that nothing is running.
	 */
	public void progressAnimationCancel() {
		if (progressAnimation != null) {
			progressAnimation.cancel();
			progressAnimation = null;
		}
	}

	/**
	 * Dismissing does not touch progressAnimation; only progressAnimationCancel stops it.
	 */
	public void dismissProgressDialog() {
		dismissDialog("showProgressDialog");
	}
	
	//版本更新
	public void showUpdate(Activity act, String title, final String message, final DialogListener l) {
		String key = "showUpdate";
		if (!checkDialog(key)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(title);
		builder.setMessage(message);
		// The dialog is not cancelable and has only a positive button, so the user can leave it
		// only by confirming.
		builder.setCancelable(false);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissDialog("showUpdate");
				if (l != null) {
					l.onConfirm();
				}
			}
		});
		showDialog(key, builder.create(), l);
	}
}
