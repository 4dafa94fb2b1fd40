package com.fenrimex.sxbxxe.cordova;

import android.content.Intent;
import android.webkit.JsPromptResult;

import com.fenrimex.sxbxxe.ui.RevisitWebViewActivity;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A page in a Cordova web view of the app, playing cordova.js's side of the bridge: gap_init:,
 * gap: and gap_poll: prompts go to the web view's CordovaChromeClient.onJsPrompt, and the
 * native-to-JS messages that come back are decoded per callback id.
 */
public final class CordovaPage {
    public static final String URL = "file:///android_asset/www/index.html";

    /** What the page's success or error callback gets: a string, number or boolean as text, or JSON. */
    public static final class Result {
        public final boolean ok;
        /** The plugin keeps the callback for more results. */
        public final boolean keep;
        public final int status;
        public final String value;

        Result(boolean ok, boolean keep, int status, String value) {
            this.ok = ok;
            this.keep = keep;
            this.status = status;
            this.value = value;
        }
    }

    public final CordovaWebView webView;
    private final int secret;
    private final Map<String, Result> results = new HashMap<>();
    private int nextId;

    public CordovaPage(CordovaWebView webView) {
        this.webView = webView;
        secret = Integer.parseInt(prompt("", "gap_init:0"));
    }

    /** The page in the app's Cordova screen (RevisitWebViewActivity), opened as CPBDevice.getUrl opens it. */
    public static CordovaPage inRevisitScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RevisitWebViewActivity.class).putExtra("url", URL);
        RevisitWebViewActivity activity = Robolectric.buildActivity(RevisitWebViewActivity.class, intent).setup().get();
        return new CordovaPage((CordovaWebView) activity.findViewById(100));
    }

    /** Runs service.action(args...) as cordova.exec does; returns the callback id. */
    public String exec(String service, String action, Object... args) {
        String id = service + (++nextId);
        read(prompt(new JSONArray(Arrays.asList(args)).toString(),
                "gap:" + new JSONArray(Arrays.asList(secret, service, action, id))));
        return id;
    }

    /** The result the page got for a call, polling as cordova.js does until it comes (bounded). */
    public Result result(String id) throws InterruptedException {
        for (int i = 0; i < 1500 && !results.containsKey(id); i++) {
            ShadowLooper.idleMainLooper();
            read(prompt("", "gap_poll:" + secret));
            if (!results.containsKey(id)) {
                Thread.sleep(10);
            }
        }
        if (!results.containsKey(id)) {
            throw new AssertionError("no result for " + id);
        }
        return results.get(id);
    }

    public Result call(String service, String action, Object... args) throws InterruptedException {
        return result(exec(service, action, args));
    }

    public boolean answered(String id) {
        read(prompt("", "gap_poll:" + secret));
        return results.containsKey(id);
    }

    private String prompt(String message, String defaultValue) {
        JsPromptResult result = new JsPromptResult(r -> { });
        webView.getWebChromeClient().onJsPrompt(webView, URL, message, defaultValue, result);
        return result.getStringResult();
    }

    /** Messages are "<length> <message>" one after another; a callback message is "S|F keep status id payload". */
    private void read(String encoded) {
        for (int i = 0; encoded != null && i < encoded.length() && encoded.charAt(i) != '*'; ) {
            int space = encoded.indexOf(' ', i);
            int end = space + 1 + Integer.parseInt(encoded.substring(i, space));
            String msg = encoded.substring(space + 1, end);
            i = end;
            if (msg.charAt(0) == 'S' || msg.charAt(0) == 'F') {
                int a = msg.indexOf(' ');
                int b = msg.indexOf(' ', a + 1);
                String payload = msg.substring(b + 1);
                char type = payload.isEmpty() ? 'N' : payload.charAt(0);
                String value = type == 's' || type == 'n' ? payload.substring(1)
                        : type == 't' ? "true" : type == 'f' ? "false" : type == 'N' ? null : payload;
                results.put(msg.substring(a + 1, b), new Result(msg.charAt(0) == 'S', msg.charAt(1) == '1',
                        Integer.parseInt(msg.substring(2, a)), value));
            }
        }
    }
}
