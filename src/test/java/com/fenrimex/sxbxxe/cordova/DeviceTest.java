/*
 * Tests the CPBDevice and CPBFileTransfer plugins from a page in the revisit screen. StubServer
 * answers the localhost URLs, and CordovaEndpoints shows what the server received or offers for
 * publishing. Actions that open another screen are checked the same way each time: the test reads
 * the started intent from the host activity's shadow and builds that activity with Robolectric.
 * Where the page is waiting for an answer, the test then hands the finished screen's result back
 * with receiveResult. The pictures helper fills folders under the plugins' image path for the
 * upload tests.
 */
package com.fenrimex.sxbxxe.cordova;

import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebViewClient;

import belletec.plugins.Plugins;

import com.fenrimex.sxbxxe.entity.PlatformEntity;
import com.fenrimex.sxbxxe.ui.RevisitWebViewActivity;
import com.fenrimex.sxbxxe.ui.WebViewActivity;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.server.CordovaEndpoints;
import stubs.server.StubServer;

/** CPBDevice: device info, client params with the picture upload, the revisit page, update check, H5 platform page. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private CordovaPage page;
    /**
     * The activity that holds the web view; started intents and system services are read through
     * it.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        page = CordovaPage.inRevisitScreen();
        host = (Activity) page.webView.getContext();
    }

    @Test
    public void deviceInfoVersionAndClipboard() throws Exception {
        // getDeviceInfo answers with JSON text, so the value is parsed before its fields are
        // checked.
        JSONObject info = new JSONObject(page.call("CPBDevice", "getDeviceInfo").value);
        assertEquals("Android", info.getString("platform"));
        assertEquals("3.7.1", info.getString("cordova"));
        assertEquals("1.0", page.call("CPBDevice", "getSystemVersions").value);

        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("no", "P2024"));
        assertEquals("P2024", page.call("CPBDevice", "getClipboardContent").value);
        // A clip without text (a link) gives its URI instead of failing.
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("https://example.com/p")));
        assertEquals("https://example.com/p", page.call("CPBDevice", "getClipboardContent").value);
    }

    /**
     * Creates the folder under the image path, allowing it to exist already, and writes each file
     * with its own name as content. It returns the folder so callers can check it is removed
     * afterwards.
     */
    private File pictures(String dir, String... names) throws Exception {
        File folder = new File(Plugins.getImagePath(), dir);
        folder.mkdirs();
        for (String name : names) {
            Files.write(new File(folder, name).toPath(), name.getBytes());
        }
        return folder;
    }

    @Test
    public void uploadGoesToTheSavedUrlSignedAndUnpacked() throws Exception {
        // Each parameter value is itself JSON text holding a url field, so the URLs are nested one
        // level inside strings.
        String params = new JSONObject().put("uploadUrl", "{\"url\":\"http://localhost/upload/picture\"}")
                .put("downloadUrl", "{\"url\":\"http://localhost/policy/pdf\"}").toString();
        assertTrue(page.call("CPBDevice", "saveClientParam", params).ok);
        // The nanoTime suffix keeps this test's folder and server upload directory apart from
        // those of other tests.
        String policyNo = "P" + System.nanoTime();
        File folder = pictures("policy/" + policyNo, "front.jpg", "back.png", "notes.txt");

        // No device id can be read here (API 35), and the upload still reaches the server.
        assertTrue(page.call("CPBFileTransfer", "uploadPicture", "policy/" + policyNo, policyNo).ok);
        // The listing is sorted through a TreeSet so file order does not matter; only the image
        // files arrive, and notes.txt is left out.
        assertEquals("[back.png, front.jpg]", new java.util.TreeSet<>(java.util.Arrays.asList(CordovaEndpoints.uploadDir(policyNo).list())).toString());
        // After a successful upload, both the picture folder and the zip built in the cache folder
        // are deleted.
        assertFalse(folder.exists());
        assertFalse(new File(Plugins.getCachePath(), policyNo + ".zip").exists());

        pictures("policy/P8", "notes.txt");
        // A folder holding only a text file has nothing to send, and the call answers with this
        // failure text.
        assertEquals("upload fail", page.call("CPBFileTransfer", "uploadPicture", "policy/P8", "P8").value);
        assertEquals("invalid file dir", page.call("CPBFileTransfer", "uploadPicture", "../policy", "P9").value);
    }

    @Test
    public void revisitPageShowsReloadOnErrorAndHandsTheHomeUrlToThePage() throws Exception {
        // getUrl opens a new screen and answers only when that screen returns, so exec is used
        // instead of call.
        String id = page.exec("CPBDevice", "getUrl", "file:///android_asset/www/visit.html");
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        // The revisit screen is built from the intent the plugin started, just as the system would
        // start it.
        RevisitWebViewActivity revisit = Robolectric.buildActivity(RevisitWebViewActivity.class, open).setup().get();
        CordovaWebView web = (CordovaWebView) revisit.findViewById(100);
        assertEquals("file:///android_asset/www/visit.html", shadowOf(web).getLastLoadedUrl());

        // The web engine reports a failed load: the reload view replaces the page; a tap reloads.
        WebViewClient engine = shadowOf(web).getWebViewClient();
        engine.onPageStarted(web, "file:///android_asset/www/visit.html", null);
        engine.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "file:///android_asset/www/visit.html");
        // The test relies on the web view's parent holding the loading view at index 1 and the
        // reload view at index 2.
        android.view.ViewGroup root = (android.view.ViewGroup) web.getParent();
        View loading = root.getChildAt(1);
        View reload = root.getChildAt(2);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, reload.getVisibility());
        reload.performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());

        // Starting the home page finishes the screen, and the home URL becomes its result.
        engine.onPageStarted(web, "file:///android_asset/www/home.html?policy=P1", null);
        assertTrue(revisit.isFinishing());
        // The finished screen's result code and intent are passed to the host by hand, which lets
        // the plugin's onActivityResult answer the page.
        shadowOf(host).receiveResult(open, shadowOf(revisit).getResultCode(), shadowOf(revisit).getResultIntent());
        assertEquals("file:///android_asset/www/home.html?policy=P1", page.result(id).value);
    }

    @Test
    public void updateCheckOffersThePublishedVersionDownloadsAndInstallsIt() throws Exception {
        byte[] apk = "PK-new-version".getBytes();
        // Publishes version 2 with these bytes as the package; the finally block unpublishes it so
        // later checks find no update.
        CordovaEndpoints.publish(host.getPackageName(), 2, "修复问题", apk);
        try {
            assertTrue(page.call("CPBDevice", "checkSystemVersion").ok);
            // The check answers before the dialog appears, so the test waits for a dialog whose
            // message names version 2.
            until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("最新版本号：2"));
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(update.isShowing());
            // The positive button downloads the package and then starts an install intent, which
            // the test waits for.
            update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            until(() -> shadowOf(host).peekNextStartedActivity() != null);
            Intent install = shadowOf(host).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The install intent points at the downloaded file, whose bytes must equal the
            // published ones.
            assertEquals("PK-new-version", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
        } finally {
            CordovaEndpoints.unpublish(host.getPackageName());
        }
        // With nothing published, the same check shows the up-to-date toast instead of a dialog.
        page.call("CPBDevice", "checkSystemVersion");
        until(() -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void platformPageOpensWithTheGivenUserAndPage() throws Exception {
        // The arguments are the mobile number, certificate number, page URL, title and a code, in
        // that order.
        assertTrue(page.call("CPBDevice", "presentGeneralViewCon", "13800000000", "110101199001011234",
                "file:///android_asset/www/platform.html", "保单服务", "F01").ok);
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        // The user data reaches the platform screen as a serializable PlatformEntity extra.
        PlatformEntity info = (PlatformEntity) open.getSerializableExtra("platformInfo");
        assertEquals("13800000000", info.getMobile());

        WebViewActivity platform = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        assertEquals("保单服务", ((android.widget.TextView) platform.findViewById(com.fenrimex.sxbxxe.R.id.title)).getText().toString());
        assertEquals("file:///android_asset/www/platform.html",
                shadowOf((android.webkit.WebView) platform.findViewById(com.fenrimex.sxbxxe.R.id.appView)).getLastLoadedUrl());
    }

    @Test
    public void twoUploadsAtOnceEachGoUnderTheirOwnPolicyAndAreAnswered() throws Exception {
        assertTrue(page.call("CPBDevice", "saveClientParam", "{\"uploadUrl\":\"{\\\"url\\\":\\\"http://localhost/upload/picture\\\"}\"}").ok);
        // Deriving b from a keeps both policy numbers unique while still telling them apart.
        String a = "P" + System.nanoTime(), b = a + "B";
        pictures("policy/" + a, "front.jpg");
        pictures("policy/" + b, "back.jpg");
        // Both uploads are started before either answer is read, so they run at the same time.
        String first = page.exec("CPBFileTransfer", "uploadPicture", "policy/" + a, a);
        String second = page.exec("CPBFileTransfer", "uploadPicture", "policy/" + b, b);
        assertTrue(page.result(first).ok && page.result(second).ok);
        // Each server directory holds only its own policy's file, which shows the two uploads did
        // not mix.
        assertEquals("[front.jpg] [back.jpg]", java.util.Arrays.toString(CordovaEndpoints.uploadDir(a).list())
                + " " + java.util.Arrays.toString(CordovaEndpoints.uploadDir(b).list()));
    }

    @Test
    public void platformPageUserIsReadOnlyByPagesOfTheOpenedHost() {
        android.webkit.WebView web = platformPage().findViewById(com.fenrimex.sxbxxe.R.id.appView);
        com.fenrimex.sxbxxe.forjs.PersonMessage cjb = (com.fenrimex.sxbxxe.forjs.PersonMessage) shadowOf(web).getJavascriptInterface("cjb");
        // A page on the same host as the opened page still sees the user data.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://app.example/h5/next.html", null);
        assertEquals("13800000000", cjb.getMobile());
        // On another host both getters return empty strings, so joining them checks both values at
        // once.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://other.example/", null);
        assertEquals("", cjb.getMobile() + cjb.getCertNum());
    }

    @Test
    public void platformPageFileChooserIsAnsweredWhenNoPhotoIsTaken() throws Exception {
        WebViewActivity platform = platformPage();
        android.webkit.WebView web = platform.findViewById(com.fenrimex.sxbxxe.R.id.appView);
        java.util.List<Uri[]> answers = new java.util.ArrayList<>();
        // No camera app: answered at once.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, null);
        assertEquals(1, answers.size());
        // The user cancels the camera: answered too.
        android.content.ComponentName camera = new android.content.ComponentName("com.android.camera", "com.android.camera.Camera");
        android.content.IntentFilter filter = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering an activity with an IMAGE_CAPTURE filter and the default category makes a
        // capture intent resolvable, so the client starts it instead of answering at once.
        shadowOf(platform.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(platform.getPackageManager()).addIntentFilterForActivity(camera, filter);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, null);
        shadowOf(platform).receiveResult(shadowOf(platform).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        // Both answers are null, because no file was chosen either time.
        assertEquals(null, answers.get(0));
        assertEquals(null, answers.get(1));
    }

    /**
     * Opens the platform screen on a page whose host is the one the read-only test compares
     * against.
     */
    private static WebViewActivity platformPage() {
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("platformInfo",
                new PlatformEntity("13800000000", "110101199001011234", "https://app.example/h5/index.html", "保单服务", "F01", "", "yes", ""));
        return Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
    }
}
