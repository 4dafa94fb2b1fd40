/*
 * Callbacks a host supplies through LibCordovaHandler.setLibCordovaInterface, covering splash,
 * WebSettings, page lifecycle events and the title, progress and reload views.
 */
package belletec.libraries;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

public interface LibCordovaInterface {

	boolean isSplash();
	
	void setSplash(ImageView view);

	void setWebSettings(WebSettings webSettings);

	void onPageCreate();

	void onPageStarted(WebView view, String url);

	void onPageProgress(WebView view, int newProgress);
	
	/**
	 * LibCordovaHandler calls this only when no error or timeout was reported since the last
	 * onPageStarted.
	 */
	void onPageFinished(WebView view, String url);
	
	void onPageTimeout(WebView view, String url);

	void onPageError(WebView view, int errorCode, String description, String failingUrl);

	View createTitleView(ViewGroup root);

	View createProgressView(ViewGroup layout);

	View createReloadView(ViewGroup layout);

	boolean isBackHistory();
}
