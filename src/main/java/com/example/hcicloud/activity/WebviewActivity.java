/*
 * Opens the help page in a WebView under an inflated header bar. The base address comes from
 * AccountInfo, and the launch extras are appended with Uri.encode. Besides exposing HelpObjcet as
 * "wxx" and answering through javascript: URLs, it serves the page's file inputs: it launches an
 * image picker and returns the chosen Uri in onActivityResult. It also watches connectivity
 * through a receiver registered in onCreate and unregistered in onDestroy. Back presses walk the
 * page history only while the network is up; offline, they close the activity at once.
 */
package com.example.hcicloud.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hcicloud.entity.AccountInfo;
import com.example.hcicloud.entity.HelpObjcet;
import com.example.hcicloud.entity.MResource;
import com.example.hcicloud.utils.Logger;
import com.example.hcicloud.utils.NetUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
@SuppressWarnings("deprecation")
public class WebviewActivity extends Activity{
	
    public WebView webView;
    
    String TAG = "HciCloudActivity";


	String userId = null;
	String url = null;
	String telNum = null;
	String channel = null;
	String orign = null;
	String workNum = null;
	String env = null;
	String headerImg = null;
	private HelpObjcet helpObjcet = null;
	LinearLayout linear;
	private FrameLayout frame;
	
	// Request code that ties the picker started by the chrome client to its result in
	// onActivityResult.
	int FILECHOOSER_RESULTCODE = 1;
	// Pending callback of the single-Uri chooser path; it is cleared once answered.
	ValueCallback<Uri> mUploadMessage = null;
	// Pending callback from onShowFileChooser, which takes an array of Uris; it is cleared once
	// answered.
	ValueCallback<Uri[]> mUploadMessages = null;
	
	private ConnectivityManager connectivityManager;
    private NetworkInfo info; 
    private TextView txt;
    private TextView back;
    private ImageView btn_back;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here so the receiver hears connectivity changes for as long as the activity
        // lives.
        registerReceiver(mReceiver, mFilter);
		userId = getIntent().getStringExtra("useId");
		workNum = getIntent().getStringExtra("workNum");
		telNum = getIntent().getStringExtra("telNum");
		channel = getIntent().getStringExtra("channel");
		orign = getIntent().getStringExtra("orign");
		env = getIntent().getStringExtra("env");
		
		// The environment is stored on the shared AccountInfo before the help page address is read
		// from it.
		AccountInfo.getInstance().setEnv(env);
		url = AccountInfo.getInstance().getUrl();
    	
    	helpObjcet = HelpObjcet.getInstance(this);
    	
    	if(headerImg!=null&&!"".equals(headerImg)) {
    		try {
    			headerImg = URLEncoder.encode(headerImg, "utf-8");
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	// 未知环境没有帮助页地址：不拼成 "null?..."，initWebView 就不加载
    	if(url != null){
    	// Uri.encode percent-encodes each value, so a space becomes %20 rather than the + that
    	// URLEncoder produces.
    	url = url +"?telNum="+Uri.encode(telNum)+"&channel="+Uri.encode(channel)+"&orign="+Uri.encode(orign)+"&workNum="+Uri.encode(workNum)+"&userId="+Uri.encode(userId);
    	}
    	
    	Logger.getInstance().printLog(TAG, "url----"+url);
    	initWebView(webView, url);
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		// With no network the history is skipped and the activity finishes. With a network,
    		// back first steps through the page history.
    		if(NetUtil.checkNetStatus(getBaseContext())){
	    		if(webView.canGoBack()){
	    			webView.goBack();
	    		}else{
	    			this.finish();
	          	}
    		}else{
    			this.finish();
    		}
    		return true;
    	} 
		return super.onKeyDown(keyCode, event);
    }
    
    private void initView() {
    	webView = new WebView(this);
    	linear = new LinearLayout(this);
    	linear.setOrientation(LinearLayout.VERTICAL);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		webView.requestFocus();
		linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		MResource.getIdByName(getApplication(), "layout", "znkf_head");
		
		// The header layout and its ids are looked up by name, so they must exist in the app
		// package.
		RelativeLayout headView = (RelativeLayout) LayoutInflater.from(this).inflate(MResource.getIdByName(getApplication(), "layout", "znkf_head"), null);
		txt = (TextView) headView.findViewById(MResource.getIdByName(getApplication(), "id", "txt_tittle"));
		back = (TextView) headView.findViewById(MResource.getIdByName(getApplication(), "id", "back"));
		btn_back = (ImageView) headView.findViewById(MResource.getIdByName(getApplication(), "id", "btn_back"));
		// Both header controls repeat the back-key rule: history first when online, finish when
		// offline.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(NetUtil.checkNetStatus(getBaseContext())){
		    		if(webView.canGoBack()){
		    			webView.goBack();
		    		}else{
		    			finish();
		          	}
	    		}else{
	    			finish();
	    		}
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(NetUtil.checkNetStatus(getBaseContext())){
		    		if(webView.canGoBack()){
		    			webView.goBack();
		    		}else{
		    			finish();
		          	}
	    		}else{
	    			finish();
	    		}
			}
		});
		linear.addView(headView);
		
		// The WebView sits in a FrameLayout that fills the space below the header.
		frame = new FrameLayout(this);
		frame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		frame.addView(webView);
		linear.addView(frame);
		setContentView(linear); 
	}
    
    public void setTittleName(String name){
    	txt.setText(name);
    }
    
    public void initWebView(WebView wv, String _url){
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// Lets page script call window.open without a user gesture.
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		
		WebChromeClient webChromeClient = new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				result.confirm();
				return false;
			}
			
			
			// Legacy file chooser callbacks, not part of the public WebChromeClient API
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				// The picker is limited to images, whatever type the page asked for.
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i,"File Browser"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
			}
			
			
			@SuppressLint("NewApi")
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// Keeps the callback until onActivityResult answers it. Returning true tells the
				// WebView that the app handles the request.
				mUploadMessages = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
				return true;
			}
		};
		
		wv.setWebChromeClient(webChromeClient);
		// Even an empty WebViewClient keeps link navigation inside this WebView instead of handing
		// it to another app.
		wv.setWebViewClient(new WebViewClient() {
			
        });
		// Uses the same interface name, "wxx", that HelpAndResActivity uses for WxObject.
		wv.addJavascriptInterface(helpObjcet, "wxx");
        
		if(_url != null){
			wv.loadUrl(_url);
		}
	}
    
    public void back(){
    	if(webView.canGoBack()){
			webView.goBack();
		}else{
			this.finish();
      	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the picker's request code is handled, and only while a callback is pending.
        if(requestCode == FILECHOOSER_RESULTCODE && (mUploadMessage != null||mUploadMessages!=null)){
        	// A cancelled pick or a missing result intent yields null.
        	Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
        	// The array callback takes precedence if both are pending. A null result is sent as an
        	// empty array: a cancelled pick answers new Uri[] {}, while a chosen image answers a
        	// one-element array.
        	if(mUploadMessages != null){
	        	if (mUploadMessages != null) {
					if (result != null) {
						mUploadMessages.onReceiveValue(new Uri[] { result });
					} else {
						mUploadMessages.onReceiveValue(new Uri[] {});
					}
					mUploadMessages = null;
				}
        	}else if(mUploadMessage != null){
        		// The single-Uri callback receives the result as is, null included.
        		mUploadMessage.onReceiveValue(result);
            	mUploadMessage = null;
        	}
        }
    }
    
    // Backslashes are doubled before quotes and line breaks are escaped, so the backslashes added
    // later are not doubled again. For example, "it's" becomes it\'s; in the other order it would
    // become it\\'s and end the literal early.
    public void returnR(String fun, String msg, int flag){
    	// escape the message so it stays inside the JS string literal
    	String safeMsg = msg == null ? null : msg.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    	webView.loadUrl("javascript:"+fun+"('"+safeMsg+"','"+flag+"')");
    }
    
    public void returnVol(String fun, int vol){
    	webView.loadUrl("javascript:"+fun+"("+vol+")");
    }
    
    // Runs the page's own logout() function, so the page must define it.
    public void logout(){
    	webView.loadUrl("javascript:logout()");
    }
    
    // Applies the same host test as HelpAndResActivity: the current page's host is compared with
    // the help page address, ignoring case, and the result is false when either is null.
    private boolean isAppPage() {
    	String current = webView.getUrl();
    	if (url == null || current == null) {
    		return false;
    	}
    	String appHost = Uri.parse(url).getHost();
    	return appHost != null && appHost.equalsIgnoreCase(Uri.parse(current).getHost());
    }
    
    public void copy(String msg){
    	if (!isAppPage()) {
    		return;
    	}
    	ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    	cmb.setText(msg);
    }
    
    // The host check reads the url field, not this parameter, which is only forwarded.
    public void redirect(String url, String tittleName){
    	Logger.getInstance().printLog(TAG, "redirect---"+url+"--tt--"+tittleName);
    	if (!isAppPage()) {
    		return;
    	}
    	Intent intent = new Intent(WebviewActivity.this,HciCloudOtherActivity.class);
    	intent.putExtra("otherUrl", url);
    	intent.putExtra("tittleName", tittleName);
    	startActivity(intent);
    }
    
    // lastType is 1 after a connected broadcast and -1 otherwise, and it starts at -1. A toast
    // therefore appears only when a connected state turns into a disconnected one. Going from
    // connected to offline shows one toast, a second offline broadcast shows none, and starting
    // offline shows none.
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        private int lastType = -1;
        @Override 
        public void onReceive(Context context, Intent intent) { 
        		Boolean isInternetPresent = NetUtil.checkNetStatus(context); 
 
                if (!isInternetPresent) {
                        if (lastType!=-1) {
                                Toast.makeText(context, "网络已断开，请检查网络！", Toast.LENGTH_SHORT).show();
                        }
                        lastType = -1; 
                }else {
                	lastType = 1; 
                } 
        } 
    }; 

	// Unregisters the receiver registered in onCreate so that the activity does not leak it.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	} 
}
