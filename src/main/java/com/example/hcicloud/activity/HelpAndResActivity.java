/*
 * Shows an inflated header bar above a WebView that opens the service page. The base address comes
 * from AccountInfo, and the launch extras are appended as URL-encoded query parameters. The page
 * reaches WxObject as "wxx" and gets answers back through javascript: URLs from returnR and
 * returnVol. copy and redirect act only while the WebView stays on the starting host.
 */
package com.example.hcicloud.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hcicloud.entity.AccountInfo;
import com.example.hcicloud.entity.MResource;
import com.example.hcicloud.entity.WxObject;
import com.example.hcicloud.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 智能服务页面：按环境打开智能客服页面，JS 接口 "wxx"（WxObject）提供语音识别与合成。
 * extras：useId、env、telNum、idtype、name、sex、pid
 */
@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
@SuppressWarnings("deprecation")
public class HelpAndResActivity extends Activity {

	public WebView webView;

	String TAG = "HelpAndResActivity";

	String userId = null;
	String url = null;
	String env = null;
	String telNum = null;
	String idtype = null;
	String name = null;
	String sex = null;
	String pid = null;
	private WxObject wxObject = null;
	private TextView txt;
	private TextView back;
	private ImageView btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first, because it creates the webView that initWebView uses at the end of this
		// method.
		initView();
		userId = getIntent().getStringExtra("useId");
		env = getIntent().getStringExtra("env");
		telNum = getIntent().getStringExtra("telNum");
		idtype = getIntent().getStringExtra("idtype");
		name = getIntent().getStringExtra("name");
		sex = getIntent().getStringExtra("sex");
		pid = getIntent().getStringExtra("pid");

		// The environment is stored on the shared AccountInfo before the page address is read from
		// it.
		AccountInfo.getInstance().setEnv(env);
		url = AccountInfo.getInstance().getImccUrl();

		wxObject = WxObject.getInstance(this);

		// With no address, no query is appended and initWebView loads nothing, leaving the page
		// blank.
		if (url != null) {
			url = url + "?userId=" + encode(userId) + "&telNum=" + encode(telNum) + "&idtype=" + encode(idtype)
					+ "&name=" + encode(name) + "&sex=" + encode(sex) + "&pid=" + encode(pid);
		}
		Logger.getInstance().printLog(TAG, "url----" + url);
		initWebView(webView, url);
	}

	// Returns an empty string for null, so a missing extra still yields the parameter with no
	// value. Otherwise the value is form-encoded, so "a b&c" becomes "a+b%26c".
	private String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true to consume the back key, so the system does not close the activity before
		// back() has tried the page history.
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
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		webView.requestFocus();

		// The header layout and its views are looked up by name, so they must exist in the app
		// package for these lookups to find them.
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

	public void setTittleName(String name) {
		txt.setText(name);
	}

	public void initWebView(WebView wv, String _url) {
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		// 录音、合成在 WxObject 中进行，页面只需要能运行 JS
		wv.setWebChromeClient(new WebChromeClient());
		// Setting a WebViewClient keeps link navigation inside this WebView instead of passing it
		// to another app.
		wv.setWebViewClient(new WebViewClient());
		wv.addJavascriptInterface(wxObject, "wxx");
		if (_url != null) {
			wv.loadUrl(_url);
		}
	}

	public void back() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			this.finish();
		}
	}

	// Calls the page function named by fun with the escaped message and the flag, both as string
	// arguments. For example, fun "cb", msg "it's" and flag 1 give javascript:cb('it\'s','1'). fun
	// is inserted unescaped.
	public void returnR(String fun, String msg, int flag) {
		// escape the message so it stays inside the JS string literal
		String safeMsg = msg == null ? null : msg.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		webView.loadUrl("javascript:" + fun + "('" + safeMsg + "','" + flag + "')");
	}

	public void returnVol(String fun, int vol) {
		webView.loadUrl("javascript:" + fun + "(" + vol + ")");
	}

	// Compares the host of the current page with the host of the url field, ignoring case. The
	// query added in onCreate leaves the host unchanged, and a null on either side gives false.
	private boolean isAppPage() {
		String current = webView.getUrl();
		if (url == null || current == null) {
			return false;
		}
		String appHost = Uri.parse(url).getHost();
		return appHost != null && appHost.equalsIgnoreCase(Uri.parse(current).getHost());
	}

	public void copy(String msg) {
		if (!isAppPage()) {
			return;
		}
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(msg);
	}

	// The url parameter is only forwarded to HciCloudOtherActivity; the host check reads the
	// field, not this parameter.
	public void redirect(String url, String tittleName) {
		Logger.getInstance().printLog(TAG, "redirect---" + url + "--tt--" + tittleName);
		if (!isAppPage()) {
			return;
		}
		Intent intent = new Intent(HelpAndResActivity.this, HciCloudOtherActivity.class);
		intent.putExtra("otherUrl", url);
		intent.putExtra("tittleName", tittleName);
		startActivity(intent);
	}

	/**
	 * 外链：用系统浏览器打开
	 */
	public void toHttpHtml(String url) {
		// Has no host check: the link opens in whatever app handles ACTION_VIEW, and if none
		// exists the exception is caught.
		Logger.getInstance().printLog(TAG, "toHttpHtml---" + url);
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
