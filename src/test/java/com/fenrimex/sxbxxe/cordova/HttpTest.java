/*
 * Posts through the Http plugin to StubServer's echo endpoint from a revisit-screen page. The
 * reply is JSON that repeats the request's callbackkey together with either the echoed data or an
 * error text. Two posts made in flight together must each be answered with their own reply.
 */
package com.fenrimex.sxbxxe.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private CordovaPage page;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        page = CordovaPage.inRevisitScreen();
    }

    /**
     * Builds the single JSON argument the plugin takes; data is itself JSON text, and timeout must
     * be present.
     */
    private static String post(String url) throws Exception {
        return new JSONObject().put("callbackkey", "k").put("url", url).put("data", "{\"policyNo\":\"P1\"}").put("timeout", 5000).toString();
    }

    @Test
    public void postAnswersTheReplyUnderTheCallbackKey() throws Exception {
        CordovaPage.Result r = page.call("Http", "post", post("http://localhost/echo"));
        assertTrue(r.ok);
        // The echoed data comes back as the posted string, still escaped inside the reply.
        assertEquals("{\"callbackkey\":\"k\",\"data\":\"{\\\"policyNo\\\":\\\"P1\\\"}\"}", r.value);
    }

    @Test
    public void failingStatusOtherSchemeAndMalformedInput() throws Exception {
        // BelletecResponse reports any non-2xx status as ERR_SERVER (-2).
        CordovaPage.Result failed = page.call("Http", "post", post("http://localhost/echo/503"));
        assertFalse(failed.ok);
        assertEquals("{\"callbackkey\":\"k\",\"error\":\"connect fail , httpcode : -2\"}", failed.value);
        // Any scheme other than http or https is refused, and the error is read from the JSON
        // reply.
        assertEquals("url is not http or https", new JSONObject(page.call("Http", "post", post("ftp://localhost/echo")).value).getString("error"));
        // Without a timeout key execute() declines, so the page gets Cordova's invalid-action error.
        CordovaPage.Result malformed = page.call("Http", "post", "{\"callbackkey\":\"k\",\"url\":\"http://localhost/echo\",\"data\":\"{}\"}");
        // The bridge sends the status as a number, so it is compared with the enum's ordinal.
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), malformed.status);
    }

    @Test
    public void secondPostBeforeTheFirstRepliesEachGetsItsOwnReply() throws Exception {
        String first = page.exec("Http", "post", post("http://localhost/echo"));
        // The second post changes both the key and the policy number, so the two replies can be
        // told apart.
        String second = page.exec("Http", "post", post("http://localhost/echo").replace("\"k\"", "\"k2\"").replace("P1", "P2"));
        assertEquals("{\"callbackkey\":\"k\",\"data\":\"{\\\"policyNo\\\":\\\"P1\\\"}\"}", page.result(first).value);
        assertEquals("{\"callbackkey\":\"k2\",\"data\":\"{\\\"policyNo\\\":\\\"P2\\\"}\"}", page.result(second).value);
    }
}
