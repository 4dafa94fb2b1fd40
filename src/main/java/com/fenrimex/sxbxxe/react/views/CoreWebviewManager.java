package com.fenrimex.sxbxxe.react.views;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

/**
 * The React Native view that shows an H5 page in a Cordova web view. The page runs the Cordova
 * plugins of res/xml/config.xml with the hosting activity (MainActivity) as its CordovaInterface.
 */
public class CoreWebviewManager extends SimpleViewManager<CordovaWebView> {
	public static final String REACT_CLASS = "CoreWebview";

	@Override
	public String getName() {
		return REACT_CLASS;
	}

	@Override
	protected CordovaWebView createViewInstance(ThemedReactContext reactContext) {
		CordovaInterface cordova = (CordovaInterface) reactContext.getCurrentActivity();
		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(cordova.getActivity());
		CordovaWebView webView = new CordovaWebView(cordova.getActivity());
		webView.init(cordova, webView.makeWebViewClient(cordova), webView.makeWebChromeClient(cordova),
				parser.getPluginEntries(), parser.getInternalWhitelist(), parser.getExternalWhitelist(),
				parser.getPreferences());
		return webView;
	}

	@ReactProp(name = "url")
	public void setUrl(CordovaWebView view, String url) {
		view.loadUrl(url);
	}

	@Override
	public void onDropViewInstance(CordovaWebView view) {
		view.handleDestroy();
	}
}
