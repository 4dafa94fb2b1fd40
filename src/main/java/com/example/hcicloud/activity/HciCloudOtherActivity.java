/*
 * Shows a web page under a header inflated by resource name. onCreate reads the page URL and title
 * from the intent, builds the layout, sets the title, then configures the WebView and loads the
 * page. The hardware back key and both back controls in the header go through back(). back() steps
 * through the WebView's history and finishes the screen only when there is no page to return to.
 */
package com.example.hcicloud.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hcicloud.entity.MResource;
import com.example.hcicloud.utils.Logger;

/**
 * 帮助页面内打开的其他页面：extras "otherUrl"（页面地址）和 "tittleName"（标题）
 */
@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("deprecation")
public class HciCloudOtherActivity extends Activity {

	public WebView webView;

	String TAG = "HciCloudOtherActivity";

	String otherUrl = null;
	String tittleName = null;
	private TextView txt;
	private TextView back;
	private ImageView btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Either extra may be missing; a null URL leaves the page blank, and a null title shows no
		// text.
		otherUrl = getIntent().getStringExtra("otherUrl");
		tittleName = getIntent().getStringExtra("tittleName");
		// Must run before setText, because it creates the txt view; calling setText earlier would
		// throw.
		initView();
		txt.setText(tittleName);
		Logger.getInstance().printLog(TAG, "otherUrl----" + otherUrl);
		initWebView(webView, otherUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, so the default finish happens only through back().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		webView = new WebView(this);
		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.VERTICAL);
		// Fills the space below the header, since the header is added first to the vertical
		// layout.
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		// The layout and the ids below are found by name at run time, so the header works without
		// this class referring to an R class.
		RelativeLayout headView = (RelativeLayout) LayoutInflater.from(this).inflate(MResource.getIdByName(getApplication(), "layout", "znkf_head"), null);
		txt = (TextView) headView.findViewById(MResource.getIdByName(getApplication(), "id", "txt_tittle"));
		back = (TextView) headView.findViewById(MResource.getIdByName(getApplication(), "id", "back"));
		btn_back = (ImageView) headView.findViewById(MResource.getIdByName(getApplication(), "id", "btn_back"));
		View.OnClickListener backListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		};
		back.setOnClickListener(backListener);
		btn_back.setOnClickListener(backListener);
		linear.addView(headView);
		linear.addView(webView);
		setContentView(linear);
	}

	private void initWebView(WebView wv, String _url) {
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		// With a WebViewClient set, links open inside this WebView instead of in an external
		// browser, which keeps them in the history that back() walks.
		wv.setWebViewClient(new WebViewClient());
		// The settings and client are applied even when there is no URL.
		if (_url != null) {
			wv.loadUrl(_url);
		}
	}

	public void back() {
		// One back press undoes one page; the screen closes only when the history has no earlier
		// page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			this.finish();
		}
	}
}
