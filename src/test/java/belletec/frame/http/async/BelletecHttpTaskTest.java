/*
 * Runs BelletecHttpTask requests against StubServer's /echo endpoint under Robolectric. Each test
 * checks the result passed to onCallback and the order of callback events. The run helper attaches
 * a Recorder, executes the task, waits for the callback, and asserts that pre comes first and post
 * comes directly before callback. The cases cover GET parameters, a JSON body, a file download,
 * non-success statuses, an unresolvable host and a request run after cancel.
 */
package belletec.frame.http.async;

import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import belletec.frame.http.BelletecResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** An HTTP task against the loopback stand-in server's /echo endpoint. */
@RunWith(RobolectricTestRunner.class)
public class BelletecHttpTaskTest {

    /**
     * Started once for the whole class, before any task runs.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Records the callback events in the order the handler delivers them. */
    static class Recorder extends BelletecHttpAsyncCallback {
        /**
         * Each callback appends one name, so checks on the indexes reveal the order.
         */
        final List<String> events = new ArrayList<>();
        int code;
        String content;
        File file;

        @Override public void onPreHttp() { events.add("pre"); }
        @Override public void onProgress(long progress, long length, int state) { events.add("progress"); }
        @Override public void onPostHttp() { events.add("post"); }
        @Override public void onCallback(int code, String message, String content, File file) {
            this.code = code;
            this.content = content;
            this.file = file;
            events.add("callback");
        }
    }

    private static Recorder run(BelletecHttpTask task) throws Exception {
        Recorder r = new Recorder();
        task.setCallback(r);
        task.execute();
        // Execution is asynchronous, so the helper waits for the callback event before checking
        // the order.
        until(() -> r.events.contains("callback"));
        assertEquals("pre", r.events.get(0));
        // Post must be second to last, because callback is the final event.
        assertEquals("post", r.events.get(r.events.size() - 2));
        return r;
    }

    @Test
    public void getsPostsJsonAndDownloads() throws Exception {
        Recorder get = run(BelletecHttpTask.create(BelletecHttpAsyncMode.GET)
                .url("http://localhost/echo").add("name", "a b"));
        assertEquals(200, get.code);
        // The space in "a b" is form-encoded as a plus sign in the query the server echoes back.
        assertEquals("name=a+b", get.content);

        Recorder json = run(BelletecHttpTask.create(BelletecHttpAsyncMode.JSON)
                .url("https://localhost/echo").content("{\"id\":1}"));
        assertEquals(200, json.code);
        assertEquals("{\"id\":1}", json.content);

        File dest = new File(RuntimeEnvironment.getApplication().getFilesDir(), "doc.pdf");
        BelletecHttpTask download = BelletecHttpTask.create(BelletecHttpAsyncMode.GET)
                .url("http://localhost/echo?file-body").download(dest.getPath());
        // Called before running; the test then expects at least one progress event.
        download.responseProgress(null);
        Recorder file = run(download);
        assertEquals(200, file.code);
        assertEquals(dest, file.file);
        assertEquals("file-body", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));
        // No file named after dest with .temp appended may remain once the download finishes.
        assertFalse(new File(dest.getPath() + ".temp").exists());
        assertTrue(file.events.contains("progress"));
    }

    @Test
    public void reportsFailingStatus() throws Exception {
        // A non-2xx status is reported as ERR_SERVER, without content.
        Recorder failed = run(BelletecHttpTask.create(BelletecHttpAsyncMode.GET).url("http://localhost/echo/500?x"));
        assertEquals(BelletecResponse.ERR_SERVER, failed.code);
        assertNull(failed.content);

        // Only 200 is a success: a 204 keeps its status but its body is not read, and a download is not kept.
        File dest = new File(RuntimeEnvironment.getApplication().getFilesDir(), "empty.bin");
        Recorder noContent = run(BelletecHttpTask.create(BelletecHttpAsyncMode.GET)
                .url("http://localhost/echo/204").download(dest.getPath()));
        assertEquals(204, noContent.code);
        assertNull(noContent.file);
        assertFalse(dest.exists());

        // A name the hosts file does not know fails at once as a network error.
        Recorder offline = run(BelletecHttpTask.create(BelletecHttpAsyncMode.GET).url("http://unknown.invalid/"));
        // .invalid is a reserved top-level domain, so the name can never resolve.
        assertEquals(BelletecResponse.ERR_NETWORK, offline.code);
    }

    @Test
    public void runReachingTheRequestAfterCancelGetsAnError() {
        // cancel() just after execute(): the background run can still reach doHttp.
        BelletecHttpTask task = BelletecHttpTask.create(BelletecHttpAsyncMode.GET).url("http://localhost/echo?x");
        task.cancel();
        // Called directly on the test thread, so the result is read from the returned value rather
        // than from a callback.
        assertEquals(BelletecResponse.ERR_NETWORK, (int) task._doInBackground().getInteger());
    }
}
