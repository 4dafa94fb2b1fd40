/*
 * The Runnable captures the builder, so the toast shows whatever text was set when it finally
 * runs.
 */
package belletec.frame.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toast: ToastBuild.with(context).text("...").show(). Shown on the main thread whatever
 * thread calls show().
 */
public class ToastBuild {
	private final Context context;
	private String text = "";

	private ToastBuild(Context context) {
		this.context = context;
	}

	public static ToastBuild with(Context context) {
		return new ToastBuild(context);
	}

	public ToastBuild text(String text) {
		this.text = text;
		return this;
	}

	public void show() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		};
		// On the main thread the toast is shown at once; from any other thread it is posted to the
		// main Looper and shown later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
