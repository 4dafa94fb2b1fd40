/*
 * Downloads PDFs from StubServer into the plugins' document folder, then checks the files'
 * contents and the intents the app starts to open them. It also checks that paths leaving the
 * document folder and non-2xx responses are refused without leaving a file behind. Each call is
 * read back through the CordovaPage bridge, and file openings are awaited with nextStarted.
 */
package com.fenrimex.sxbxxe.cordova;

import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import belletec.plugins.Plugins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubs.server.StubServer;

/** Documents: CPBFileTransfer.downloadPdfStream and the MOffice actions. */
@RunWith(RobolectricTestRunner.class)
public class OfficeTest {
    private CordovaPage page;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        page = CordovaPage.inRevisitScreen();
    }

    /** The next activity the app started, waiting for plugins that open files off the page's thread. */
    static Intent nextStarted() {
        // Peeking first leaves the intent in place until it exists, and only then is it taken.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String read(File file) throws Exception {
        // ISO-8859-1 maps every byte to one char, so binary PDF bytes decode without errors and
        // their text markers can be searched.
        return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
    }

    @Test
    public void policyPdfIsPostedForSavedAndOpened() throws Exception {
        // The second argument is the posted body, and the stub's PDF echoes its policy number.
        assertTrue(page.call("CPBFileTransfer", "downloadPdfStream", "http://localhost/policy/pdf", "{\"policyNo\":\"P9\"}").ok);
        File pdf = new File(Plugins.getDocPath(), "policy.pdf");
        assertTrue(read(pdf).startsWith("%PDF") && read(pdf).contains("(policyNo: P9)"));
        Intent open = nextStarted();
        assertEquals("cn.wps.moffice_eng", open.getPackage());
        assertEquals(pdf.getPath(), open.getData().getPath());

        // A 404 from the server is reported as the generic -2 code.
        assertEquals("connect fail , httpcode : -2", page.call("CPBFileTransfer", "downloadPdfStream", "http://localhost/echo/404", "").value);
        // A file URL is refused by scheme before any request is made.
        assertEquals("url is not http or https", page.call("CPBFileTransfer", "downloadPdfStream", "file:///etc/hosts", "").value);
    }

    @Test
    public void documentIsDownloadedFoundAndOpenedInTheChosenApp() throws Exception {
        // existsFile answers with the text NO when the file is missing, and with success once it
        // exists.
        assertEquals("NO", page.call("MOffice", "existsFile", "p2.pdf").value);
        // A successful download answers with the file's absolute path inside the document folder.
        CordovaPage.Result download = page.call("MOffice", "downloadFile", "p2.pdf", "http://localhost/policy/pdf?policyNo=P2");
        assertEquals(new File(Plugins.getDocPath(), "p2.pdf").getAbsolutePath(), download.value);
        assertTrue(read(new File(download.value)).contains("(policyNo: P2)"));
        assertTrue(page.call("MOffice", "existsFile", "p2.pdf").ok);

        assertTrue(page.call("MOffice", "openFile", "p2.pdf").ok);
        assertEquals("cn.wps.moffice_eng", nextStarted().getPackage());
        // The second argument picks the viewer package that the opening intent targets.
        assertTrue(page.call("MOffice", "openPdfInSystem", "p2.pdf", "Adobe").ok);
        Intent adobe = nextStarted();
        assertEquals("com.adobe.reader", adobe.getPackage());
        assertEquals("application/pdf", adobe.getType());
    }

    @Test
    public void pathsOutsideTheDocumentFolderAndFailedDownloadsAreRefused() throws Exception {
        // Names that climb out of the document folder are refused for both download and open.
        assertEquals("INVALID PATH", page.call("MOffice", "downloadFile", "../p3.pdf", "http://localhost/policy/pdf").value);
        assertEquals("INVALID PATH", page.call("MOffice", "openFile", "../../etc/hosts").value);
        CordovaPage.Result failed = page.call("MOffice", "downloadFile", "p4.pdf", "http://localhost/echo/500");
        assertFalse(failed.ok);
        // A failed download leaves no partial file behind.
        assertFalse(new File(Plugins.getDocPath(), "p4.pdf").exists());
    }

    @Test
    public void downloadIsAnsweredOnItsOwnCallWhenAnotherActionComesMeanwhile() throws Exception {
        // The download is left pending while another action is answered, and it must still be
        // answered under its own callback id.
        String download = page.exec("MOffice", "downloadFile", "p5.pdf", "http://localhost/policy/pdf?policyNo=P5");
        assertEquals("NO", page.call("MOffice", "existsFile", "p6.pdf").value);
        assertEquals(new File(Plugins.getDocPath(), "p5.pdf").getAbsolutePath(), page.result(download).value);
    }
}
