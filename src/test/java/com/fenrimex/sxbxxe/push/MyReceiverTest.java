/*
 * Sends pushed messages to the app as the JPush SDK broadcasts them, then checks what reaches JS
 * as "pushServer" events and what reaches the stub gateway. The receive helper broadcasts a JSON
 * payload and idles the main looper so the receiver has acted before any assertion. setUp clears
 * the static React Native flag and drains the PushMessage store, because either could carry over
 * from an earlier test. When React Native is down, messages are kept and handed over once
 * MainActivity starts. A message that asks for a receipt starts ReceiptService, which reports to
 * the gateway.
 */
package com.fenrimex.sxbxxe.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;

import cn.jpush.android.api.JPushInterface;

import com.example.mysdk.service.ReceiptService;
import com.fenrimex.sxbxxe.db.modules.PushMessage;
import com.fenrimex.sxbxxe.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.PushEndpoints;
import stubs.server.StubServer;

/** Pushed messages as the push SDK broadcasts them to the app's MyReceiver. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
    private Application app;

    /**
     * The stub gateway starts once for the whole class; the receipt test polls it.
     */
    @BeforeClass
    public static void startGateway() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MainActivity.isRnLoadOk = false; // a fresh process: React Native not up yet
        PushMessage.getInstance(app).takeAll(); // and no message kept from before
    }

    @Test
    public void withReactNativeUpPlainAndEncryptedMessagesGoToJsAsPushServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // An encryptFlag of 0 means the content is plain text, and 1 means it is AES-encrypted and
        // Base64-encoded. Either way JS gets plain text, in the order the messages were sent.
        receive(message(0, "plain news", 0, null));
        receive(message(1, encrypt("secret news"), 0, null));

        assertEquals(Arrays.asList("plain news", "secret news"), pushServerEvents(activity));
    }

    @Test
    public void withReactNativeDownMessagesAreStoredAndHandedToJsOnceItIsUp() throws Exception {
        // No MainActivity exists yet, so both messages are kept in PushMessage. Starting the
        // activity below hands them over in arrival order.
        receive(message(0, "early news", 0, null));
        receive(message(0, "more news", 0, null));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("early news", "more news"), pushServerEvents(activity));
    }

    @Test
    public void aMessageAskingForAReceiptIsReceiptedAtTheGateway() throws Exception {
        // A receiptFlag of 1 together with the id r-42 makes the receiver start ReceiptService.
        receive(message(0, "read me", 1, "r-42"));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ReceiptService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the test creates the service itself and
        // delivers one start command, with start id 1.
        Robolectric.buildService(ReceiptService.class, started).create().startCommand(0, 1);
        // The receipt reaches the stub gateway off the test thread, so the loop polls every 20 ms
        // for up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!PushEndpoints.receipted("r-42")) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private void receive(String payload) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, payload));
        // Broadcasts are delivered on the main looper; idling it makes the receiver handle the
        // message before receive returns.
        ShadowLooper.idleMainLooper();
    }

    private static String message(int encryptFlag, String content, int receiptFlag, String receiptId) throws Exception {
        // JSONObject.put with a null value removes the key, so receiptId is left out of the
        // payload when it is null.
        return new JSONObject().put("encryptFlag", encryptFlag).put("msgContent", content)
                .put("receiptFlag", receiptFlag).put("receiptId", receiptId).toString();
    }

    /** The gateway's encoding of encrypted contents, under the key the receiver uses. */
    private static String encrypt(String text) throws Exception {
        // The key string's UTF-8 bytes are used directly as the AES key. NO_WRAP keeps the Base64
        // on one line.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_16_BYTE_KEY".getBytes("UTF-8"), "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    private static List<Object> pushServerEvents(MainActivity activity) {
        List<Object> data = new ArrayList<>();
        // Each emitted event is a name followed by its payload. Only "pushServer" payloads are
        // kept, in the order they were emitted.
        for (Object[] event : activity.mReactInstanceManager.getEmittedEvents()) {
            if ("pushServer".equals(event[0])) {
                data.add(event[1]);
            }
        }
        return data;
    }
}
