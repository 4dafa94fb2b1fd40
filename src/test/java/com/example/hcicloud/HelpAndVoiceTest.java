/*
 * Drives the help, feedback and voice-service screens the way the React side opens them. callJs
 * invokes a native module method on MainActivity's React host and returns the intent it started,
 * and each test then builds that activity under Robolectric. The checks cover the exact page URL
 * built from the options, what StubServer's help page receives, the "wxx" JavaScript bridge
 * methods, the case where the environment has no help host, and the screen's reaction to network
 * loss and the back key. Constants.env is static and one test changes it, so each instance saves
 * it and restores it after every test.
 */
package com.example.hcicloud;

import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.TextView;

import com.example.hcicloud.activity.HciCloudOtherActivity;
import com.example.hcicloud.activity.HelpAndResActivity;
import com.example.hcicloud.activity.WebviewActivity;
import com.example.hcicloud.entity.HelpObjcet;
import com.example.hcicloud.entity.MResource;
import com.example.hcicloud.entity.WxObject;
import com.facebook.react.ReactInstanceManager;
import com.fenrimex.sxbxxe.config.Constants;
import com.fenrimex.sxbxxe.react.modules.ModuleCalls;
import com.fenrimex.sxbxxe.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import stubs.server.StubServer;

/** Help and feedback (WebviewActivity, bridge "wxx") and the voice service (HelpAndResActivity), as JS opens them. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndVoiceTest {
    /**
     * The base of every help URL expected below; the topic URL is built from it too.
     */
    private static final String HELP_PAGE = "http://kf.example/SXAPP"; // Constants.env PRO -> "PRD"

    private Application app;
    private MainActivity main;
    private ReactInstanceManager host;
    /**
     * Captured when the test instance is created, before any test changes the static value.
     */
    private final String env = Constants.env;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh MainActivity and React host are created for each test, so queues of started
        // activities do not carry over between tests.
        main = ModuleCalls.startMain();
        host = ModuleCalls.host(main);
    }

    @After
    public void restoreEnv() {
        // Restores the static environment so that one test's DEV setting does not affect the
        // others.
        Constants.env = env;
    }

    @Test
    public void presentAsrViewOpensTheHelpPageOfTheUserServedByTheHelpHost() throws Exception {
        Intent intent = callJs("HybridAsrTts", "presentAsrView", js("workNum", "W001", "userId", "U001", "telNum", "13800000000", "orign", "app"));
        // setup() runs the activity lifecycle through to resumed, so the page has been loaded by
        // the time the URL is read.
        WebviewActivity screen = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();

        String url = shadowOf(screen.webView).getLastLoadedUrl();
        // Query keys come in a fixed order, and presentAsrView sends channel sourceType09.
        assertEquals(HELP_PAGE + "?telNum=13800000000&channel=sourceType09&orign=app&workNum=W001&userId=U001", url);
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        // StubServer answers this URL with a page that carries userId as a form field value.
        assertTrue(read(page.getInputStream()).contains("name=\"userId\" value=\"U001\""));
    }

    @Test
    public void theHelpPageReceivesAPlusSignAndAnAmpersandAsGiven() throws Exception {
        Intent intent = callJs("HybridAsrTts", "presentAsrView", js("userId", "U001", "telNum", "+8613800000000", "orign", "app&web"));
        WebviewActivity screen = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();

        String page = read(new URL(shadowOf(screen.webView).getLastLoadedUrl()).openStream());
        // The plus sign survives, so the parameter was escaped rather than passed raw; the page
        // HTML-escapes the ampersand.
        assertTrue(page.contains("name=\"telNum\" value=\"+8613800000000\""));
        assertTrue(page.contains("name=\"orign\" value=\"app&amp;web\""));
    }

    @Test
    public void startHelpFeedbackOpensTheHelpPageWhoseBridgeSetsTheTitleAnswersTheNetworkAndOpensTopics() throws Exception {
        Intent intent = callJs("HybridIntelligent", "startHelpFeedback", js("userId", "U001", "telNum", "13800000000"));
        WebviewActivity screen = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        // startHelpFeedback sends channel 02, and it keeps orign and workNum as empty values
        // instead of dropping them.
        assertEquals(HELP_PAGE + "?telNum=13800000000&channel=02&orign=&workNum=&userId=U001", shadowOf(screen.webView).getLastLoadedUrl());

        HelpObjcet wxx = (HelpObjcet) shadowOf(screen.webView).getJavascriptInterface("wxx");
        wxx.titleName("帮助与反馈");
        // The bridge's titleName changes the screen's title view.
        assertEquals("帮助与反馈", ((TextView) screen.findViewById(MResource.getIdByName(app, "id", "txt_tittle"))).getText().toString());
        // Answers "yes" while the device is online.
        assertEquals("yes", wxx.netState());

        wxx.redirect(HELP_PAGE + "/topic?id=1", "登录与密码");
        Intent topic = shadowOf(screen).getNextStartedActivity();
        // redirect starts HciCloudOtherActivity, which loads the given URL and shows the given
        // title.
        assertEquals(HciCloudOtherActivity.class.getName(), topic.getComponent().getClassName());
        HciCloudOtherActivity other = Robolectric.buildActivity(HciCloudOtherActivity.class, topic).setup().get();
        assertEquals(HELP_PAGE + "/topic?id=1", shadowOf(other.webView).getLastLoadedUrl());
        assertEquals("登录与密码", ((TextView) other.findViewById(MResource.getIdByName(app, "id", "txt_tittle"))).getText().toString());

        wxx.back(); // no page to go back to: the screen closes
        assertTrue(screen.isFinishing());
    }

    @Test
    public void startServiceOpensTheVoiceScreenWhoseSpeechStopsAtTheLicenceRefusal() throws Exception {
        Intent intent = callJs("HybridIntelligent", "startService",
                js("userId", "U001", "telNum", "13800000000", "idtype", "1", "name", "张三", "sex", "1", "pid", "110101199001011234"));
        HelpAndResActivity screen = Robolectric.buildActivity(HelpAndResActivity.class, intent).setup().get();
        String url = "http://chat.example/mobwebchatsx/?userId=U001&telNum=13800000000&idtype=1&name=%E5%BC%A0%E4%B8%89&sex=1&pid=110101199001011234";
        // This screen uses a different host and path, and the name arrives percent-encoded as
        // UTF-8.
        assertEquals(url, shadowOf(screen.webView).getLastLoadedUrl());

        WxObject wxx = (WxObject) shadowOf(screen.webView).getJavascriptInterface("wxx");
        wxx.initAsrTts();
        // The speech engine's licence check fails in this environment, and the failure is reported
        // in a toast.
        assertEquals("CheckAuthAndUpdateAuth error: authorization refused", ShadowToast.getTextOfLatestToast());

        // with no licence, holding the talk button records nothing and no result or voice comes back to the page
        wxx.startRecord("onVol");
        wxx.stopRecord("onResult");
        wxx.playVoice("您好", 1);
        ShadowLooper.idleMainLooper();
        // The last loaded URL is unchanged, so none of these calls loaded anything into the web
        // view.
        assertEquals(url, shadowOf(screen.webView).getLastLoadedUrl());
    }

    @Test
    public void anEnvironmentWithoutHelpHostsLoadsNoPage() throws Exception {
        Constants.env = "DEV";
        Intent help = callJs("HybridIntelligent", "startHelpFeedback", js("userId", "U001"));
        // Without a help host the intent carries no env extra, and neither screen loads a page.
        assertNull(help.getStringExtra("env"));
        WebviewActivity helpScreen = Robolectric.buildActivity(WebviewActivity.class, help).setup().get();
        assertNull(shadowOf(helpScreen.webView).getLastLoadedUrl());

        Intent service = callJs("HybridIntelligent", "startService", js("userId", "U001"));
        HelpAndResActivity serviceScreen = Robolectric.buildActivity(HelpAndResActivity.class, service).setup().get();
        assertNull(shadowOf(serviceScreen.webView).getLastLoadedUrl());
    }

    @Test
    public void copyAndRedirectActOnlyWhileTheHelpSitesOwnPageIsShown() throws Exception {
        Intent intent = callJs("HybridAsrTts", "presentAsrView", js("userId", "U001"));
        WebviewActivity screen = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        HelpObjcet wxx = (HelpObjcet) shadowOf(screen.webView).getJavascriptInterface("wxx");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

        // While the help site's own page is shown, copy puts the text on the system clipboard.
        wxx.copy("95500");
        assertEquals("95500", clipboard.getText().toString());

        screen.webView.loadUrl("https://elsewhere.example/page"); // the page followed a link off the help site
        wxx.copy("other");
        wxx.redirect("https://elsewhere.example/next", "other");
        assertEquals("95500", clipboard.getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void offlineTheHelpPageWarnsOnceTheNetworkIsLostAndTheBackKeyLeavesIt() throws Exception {
        Intent intent = callJs("HybridAsrTts", "presentAsrView", js("userId", "U001"));
        WebviewActivity screen = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        HelpObjcet wxx = (HelpObjcet) shadowOf(screen.webView).getJavascriptInterface("wxx");
        // Gives the page some history, so the back key can be routed to it.
        shadowOf(screen.webView).setCanGoBack(true);

        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, null)); // online: back in the page's history
        assertEquals(1, shadowOf(screen.webView).getGoBackInvocations());

        network(true);
        assertNull(ShadowToast.getTextOfLatestToast()); // online: no warning
        network(false);
        assertEquals("网络已断开，请检查网络！", ShadowToast.getTextOfLatestToast());
        // The bridge's network answer follows the last connectivity broadcast.
        assertEquals("no", wxx.netState());

        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, null)); // offline: the screen closes
        // The count stays at 1, so the offline back press did not navigate the page.
        assertEquals(1, shadowOf(screen.webView).getGoBackInvocations());
        assertTrue(screen.isFinishing());
    }

    private void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null as the active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The broadcast lets registered receivers react, and idling the main looper delivers it
        // before the assertions run.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /** Calls the module method as JS does and returns the activity it started. */
    private Intent callJs(String module, String method, Map<String, Object> options) {
        ModuleCalls.settle(host.callMethod(module, method, options));
        // Returns null when the call started no activity.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String read(InputStream in) {
        // The \A delimiter turns the whole stream into one token, and an empty stream yields "".
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
