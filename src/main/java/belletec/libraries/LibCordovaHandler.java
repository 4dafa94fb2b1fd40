/*
 * Relays web page events statically to one registered LibCordovaInterface; with none set, each
 * call does nothing or returns a default. isError is set by a timeout or error and cleared by
 * onPageStarted, and it stops onPageFinished for a failed load. A single shared Timer runs a
 * runnable on the UI thread after a 30 second delay.
 */
package belletec.libraries;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class LibCordovaHandler {

	// =============================================================================
	
	private static LibCordovaInterface inter = null;

	/**
	 * Shared across all pages; only onPageStarted resets it.
	 */
	private static boolean isError = false;
	static Timer timeroutTimer;
	private static TimerTask timeroutTask;
	
	// =============================================================================

	public static void setLibCordovaInterface(LibCordovaInterface libCordovaInterface){
		inter = libCordovaInterface;
	}

	// =============================================================================
	
	public static boolean isSplash(){
		// Without an interface, defaults to no splash.
		return ((inter == null) ? false : inter.isSplash());
	}

	public static void setSplash(ImageView view){
		if(inter != null){
			inter.setSplash(view);
		}
	}

	// =============================================================================

	public static void setWebSettings(WebSettings webSettings){
		if(inter != null){
			inter.setWebSettings(webSettings);
		}
	}

	// =============================================================================

	public static void onPageCreate(){
		if(inter != null){
			inter.onPageCreate();
		}
	}

	// =============================================================================
	
	public static void onPageStarted(WebView view, String url){
		isError = false;
		if(inter != null){
			inter.onPageStarted(view, url);
		}
	}
	
	public static void onPageProgress(WebView view, int newProgress){
		if(inter != null){
			inter.onPageProgress(view, newProgress);
		}
	}

	public static void onPageFinished(WebView view, String url){
		// A finish after a timeout or error is dropped until the next onPageStarted.
		if((inter != null) && !isError){
			inter.onPageFinished(view, url);
		}
	}

	public static void onPageTimeout(WebView view, String url){
		isError = true;
		if(inter != null){
			inter.onPageTimeout(view, url);
		}
	}
	
	public static void onPageError(WebView view, int errorCode, String description, String failingUrl){
		isError = true;
		if(inter != null){
			inter.onPageError(view, errorCode, description, failingUrl);
		}
	}

	// =============================================================================

	public static View createTitleView(ViewGroup root){
		// Without an interface, each create method returns null, so callers must handle a missing
		// view.
		return ((inter == null) ? null : inter.createTitleView(root));
	}

	public static View createProgressView(ViewGroup layout){
		return ((inter == null) ? null : inter.createProgressView(layout));
	}

	public static View createReloadView(ViewGroup layout){
		return ((inter == null) ? null : inter.createReloadView(layout));
	}

	public static boolean isBackHistory(){
		// Without an interface, back navigation through history defaults to true.
		return ((inter == null) ? true : inter.isBackHistory());
	}

	// =============================================================================

	public static long getTimeoutDelay() {
		// 30 × 1000 = 30000 milliseconds.
		return 30 * 1000;
	}

	public static void startTimeoutTimer(final Activity activity, final Runnable runnable) {
		// Every start cancels the previous Timer and task and makes a new Timer. The runnable runs
		// on the activity's UI thread unless cancelTimeoutTimer comes first.
		cancelTimeoutTimer();
		timeroutTimer = new Timer();
		if(timeroutTask != null){
			timeroutTask.cancel();
		}
		// On firing, the task cancels its own Timer, ending that Timer's thread, before posting
		// the runnable.
		timeroutTask = new TimerTask() {
			public void run() {
				timeroutTimer.cancel();
				timeroutTimer.purge();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						runnable.run();
					}
				});
			}
		};
		timeroutTimer.schedule(timeroutTask, getTimeoutDelay());
	}

	/**
	 * Cancelling the Timer drops its scheduled task. timeroutTask stays set, and the next start
	 * cancels it as well.
	 */
	public static void cancelTimeoutTimer() {
		if (timeroutTimer != null) {
			timeroutTimer.cancel();
		}
		timeroutTimer = null;
	}

	// =============================================================================
}
