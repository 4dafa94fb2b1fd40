/*
 * Exercises the HybridFile React module on a Robolectric MainActivity by calling its methods
 * through the React instance manager and settling each call before checking the result. Tests that
 * expect a view intent first install a PDF viewer package in the shadow package manager. Without
 * that package the module shows a dialog instead. Each test then checks whether the call resolved
 * or rejected, which activity MainActivity started next, and the file written under
 * SDCardUtil.PDF_PATH.
 */
package com.fenrimex.sxbxxe.react.modules.file;

import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.js;
import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.settle;
import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.react.JsCall;
import com.fenrimex.sxbxxe.react.modules.ModuleCalls;
import com.fenrimex.sxbxxe.ui.MainActivity;
import com.fenrimex.sxbxxe.util.SDCardUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HybridFileTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = ModuleCalls.startMain();
    }

    /**
     * Registers a viewer package with the shadow package manager so the module finds an app able
     * to open the PDF; the test that skips this covers the dialog path.
     */
    private void installReader() {
        PackageInfo reader = new PackageInfo();
        reader.packageName = "com.adobe.reader";
        shadowOf(activity.getPackageManager()).installPackage(reader);
    }

    /**
     * Calls a HybridFile method with one options map, and settle waits until the call has resolved
     * or rejected so the assertions see its final state.
     */
    private JsCall call(String method, Map<String, Object> options) {
        return settle(activity.mReactInstanceManager.callMethod("HybridFile", method, options));
    }

    /**
     * Only the action, MIME type and data path are compared; flags and extras of the intent are
     * not checked.
     */
    private static void assertOpensPdf(Intent intent, File file) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertEquals(file.getAbsolutePath(), intent.getData().getPath());
    }

    @Test
    public void showLocalPdfCopiesThePlansDocumentAndOpensIt() throws Exception {
        installReader();
        // The module copies the bundled asset pdf/44287100.pdf for this planCode and names the
        // copy after the plan's title, not its code, as the file name below shows.
        assertTrue(call("showLocalPdf", Collections.<String, Object>singletonMap("planCode", "44287100")).isResolved());

        File copy = new File(SDCardUtil.PDF_PATH, "东方红•满堂红条款.pdf");
        assertOpensPdf(shadowOf(activity).getNextStartedActivity(), copy);
        byte[] asset;
        // Reads the bundled asset in one read into a buffer sized by available(); the byte
        // comparison after it then proves the copy is exact.
        try (InputStream in = activity.getAssets().open("pdf/44287100.pdf")) {
            asset = new byte[in.available()];
            in.read(asset);
        }
        assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void showPdfDownloadsWithProgressThenOpensIt() throws Exception {
        StubServer.start();
        installReader();
        // The url points at the server StubServer started; fileId and planCode decide the content
        // and the saved file name checked below.
        assertTrue(call("showPdf", js("url", "http://localhost/policy/pdf", "fileId", "F2016001", "planCode", "44151100")).isResolved());

        // The download shows a progress dialog, so the test waits until one exists before keeping
        // a reference to it.
        until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog progress = ShadowDialog.getLatestDialog();
        final Intent[] opened = new Intent[1];
        // until retries the poll and stores the first non-null started intent in the one-element
        // array, because the lambda cannot assign a local variable.
        until(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // A downloaded file is named by its planCode, unlike the local copy in the first test,
        // which takes the plan's title.
        File pdf = new File(SDCardUtil.PDF_PATH, "44151100.pdf");
        assertOpensPdf(opened[0], pdf);
        // Runs any work queued on the main looper, such as the dialog's dismissal, before the
        // dialog's state is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());
        // ISO-8859-1 maps each byte to one char, so the binary PDF decodes without loss for the
        // string checks.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        // The served document starts with the PDF header and embeds the requested fileId, which
        // shows the download request carried that id.
        assertTrue(text.startsWith("%PDF-") && text.contains("(fileId: F2016001)"));
    }

    @Test
    public void withoutTheReaderOnlyTheInfoDialogShows() {
        // No viewer is installed here: the call still resolves, but the module shows an info
        // dialog instead of starting an activity.
        assertTrue(call("showLocalPdf", Collections.<String, Object>singletonMap("planCode", "44287100")).isResolved());
        final Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        info.dismiss(); // on the module thread that showed it
        // The dismissal does not take effect at once, so the test polls with until instead of
        // asserting immediately.
        until(() -> !info.isShowing());
    }

    @Test
    public void aMissingOrUnknownPlanCodeRejectsAndOpensNothing() {
        installReader();
        // An empty options map carries no planCode and must reject.
        assertFalse(call("showLocalPdf", Collections.<String, Object>emptyMap()).isResolved());
        // A planCode with no bundled asset must also reject.
        JsCall unknown = call("showLocalPdf", Collections.<String, Object>singletonMap("planCode", "99999999"));
        assertFalse(unknown.isResolved());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Checks that no file was written under a name built from a missing planCode.
        assertFalse(new File(SDCardUtil.PDF_PATH, "null.pdf").exists());
    }
}
