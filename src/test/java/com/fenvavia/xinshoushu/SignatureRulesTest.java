/*
 * Checks the rules the signature API keeps for its cached sessions and its upload datagram. A
 * shared helper builds a committed business with one necessary signature control, type 20, and
 * data slots 13 and 15, optionally under a session ID tied to the ANDROID_ID key. Tests save
 * through SignatureAPI into BusinessCacheStore, read or alter the raw records, and restore into a
 * fresh SignatureAPI. The datagram test decrypts the envelope with an RSA private key loaded from
 * test resources to read what the server receives.
 */
package com.fenvavia.xinshoushu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.util.Base64;

import com.fenvavia.xinshoushu.Interface.OnSignatureResultListener;
import com.fenvavia.xinshoushu.beans.DataObj;
import com.fenvavia.xinshoushu.beans.SignatureObj;
import com.fenvavia.xinshoushu.cache.BusinessCacheStore;
import com.fenvavia.xinshoushu.exceptions.SignatureNotGeneratedException;
import com.fenvavia.xinshoushu.hardware.camera.CameraLauncher;
import com.fenvavia.xinshoushu.utils.EncryptEngine;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Rules the signature jobs rest on: the session cache, its encryption and the upload datagram. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignatureRulesTest {
    private Application app;
    /** The key both callers pass: ANDROID_ID. */
    private String key;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // ANDROID_ID is set explicitly so the key is the same on every run, then read back through
        // Settings the way callers obtain it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        key = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * reset clears earlier state, and commit follows once all controls and slots are added; the
     * deletion test shows that actions taken before commit are refused.
     */
    private SignatureAPI business(String sessionId) throws Exception {
        SignatureAPI api = new SignatureAPI(app, null);
        api.reset();
        SignatureObj single = new SignatureObj(20, "投保人张三签名", 5, 7);
        // Marking the signature necessary is what makes the datagram refuse to build until a
        // bitmap is present.
        single.nessesary = true;
        api.addSignatureObj(single);
        api.addDataObj(new DataObj(13));
        api.addDataObj(new DataObj(15));
        if (sessionId != null) {
            api.setBusinessSessionID(sessionId, key);
        }
        api.commit();
        return api;
    }

    /**
     * A 40 by 10 bitmap filled with one colour gives a non-empty image to act as a written
     * signature.
     */
    private static Bitmap stroke() {
        Bitmap bitmap = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        return bitmap;
    }

    @Test
    public void cacheMatchesSessionsByPrefixOnly() {
        // Records are keyed as session ID, underscore, record name, and hasRecord matches on the
        // session-ID prefix, so "P1" finds both P1A and P1B.
        BusinessCacheStore store = BusinessCacheStore.getInstance(app);
        store.appendRecord("P1A_signature", new byte[]{1});
        store.setSuccessTag("P1A", true);
        store.appendRecord("P1B_extras", new byte[]{2});

        assertTrue(store.hasRecord("P1"));
        assertTrue(store.hasRecord("P1A"));
        assertFalse(store.hasRecord("P2"));
        // The underscore is matched literally, so "P_A" does not pick up "P1A_signature", and an
        // empty prefix matches no record rather than all of them.
        assertFalse("'_' is no wildcard", store.hasRecord("P_A"));
        assertFalse("an empty policy matches nothing", store.hasRecord(""));

        // deleteSession removes the exact session's records, its success tag included, while
        // deleteSessionWithSub removes the sessions that start with the prefix.
        assertTrue(store.deleteSession("P1A"));
        assertNull(store.getRecord("P1A_success_tag"));
        assertTrue("the sibling session stays", store.hasRecord("P1"));
        assertTrue(store.deleteSessionWithSub("P1"));
        assertFalse(store.hasRecord("P1"));
    }

    @Test
    public void sessionIsEncryptedWithTheCallersKeyAndRestoresOnlyWithIt() throws Exception {
        SignatureAPI api = business("S1");
        ((SignatureObj) api.signatureObjs.get(0)).signature = stroke();
        api.setData(13, "表单");
        assertTrue(api.saveBusinessSession());

        byte[] record = BusinessCacheStore.getInstance(app).getRecord("S1_signature");
        // Decoding as ISO-8859-1 maps each byte to one char, so the field name would show up if
        // the record were stored as plain text.
        assertFalse(new String(record, StandardCharsets.ISO_8859_1).contains("signature_b64"));
        byte[] plain = "签名记录".getBytes(StandardCharsets.UTF_8);
        // bjcaDecrypt with the same key bytes returns exactly what bjcaEncrypt was given, here
        // multi-byte UTF-8 text.
        assertArrayEquals(plain, EncryptEngine.bjcaDecrypt(EncryptEngine.bjcaEncrypt(plain, key.getBytes()), key.getBytes()));

        SignatureAPI other = new SignatureAPI(app, null);
        // Appending one character to the key is enough for restore to report false.
        assertFalse("another key", other.restoreBusiness("S1", key + "x"));
        SignatureAPI restored = new SignatureAPI(app, null);
        assertTrue(restored.restoreBusiness("S1", key));
        assertNotNull(restored.getSignatureBitmap(20));
        // isReadyToUpload being true after restore shows that the necessary signature came back
        // from the cache.
        assertTrue("the signature is back as Base64", restored.isReadyToUpload());
        // dataObjs holds one entry ahead of the added slots, so slot 13 sits at index 1.
        assertEquals("表单", ((DataObj) restored.dataObjs.get(1)).mData);
    }

    @Test
    public void sessionWhoseSaveFailedIsNotRestored() throws Exception {
        business("S2").saveBusinessSession();
        // Clearing the success tag after a good save marks the session as unsaved, and restore
        // refuses it just as it refuses S3, which was never saved.
        BusinessCacheStore.getInstance(app).setSuccessTag("S2", false);
        assertFalse(new SignatureAPI(app, null).restoreBusiness("S2", key));
        assertFalse(new SignatureAPI(app, null).restoreBusiness("S3", key));
    }

    /**
     * Without commit, deleteData reports false to onDataDeleted and leaves the slot's value
     * untouched.
     */
    @Test
    public void deleteBeforeCommitIsRefusedAndDeletesNothing() throws Exception {
        SignatureAPI api = new SignatureAPI(app, null);
        api.addDataObj(new DataObj(13));
        api.setData(13, "表单");
        final List<Boolean> results = new ArrayList<>();
        api.setOnSignatureResultListener(new OnSignatureResultListener() {
            public void onSignatureResult(int dataType, Bitmap signature) {}
            public void onDialogCancel(int dataType) {}
            public void onDialogDismiss(int dataType) {}
            public void onBufferSaved(boolean success) {}
            public void onDataDeleted(boolean success) { results.add(success); }
        });
        api.deleteData(13);
        // The result may be reported from another thread, so the test waits before reading the
        // list, and exactly one callback is expected.
        Thread.sleep(300);
        assertEquals(Collections.singletonList(false), results);
        assertEquals("表单", ((DataObj) api.dataObjs.get(1)).mData);
    }

    /**
     * NATIVE graphics mode decodes bitmaps for real; launching the camera for control 20 and never
     * delivering a photo leaves loadBitmap nothing to return.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoOfAControlWhoseCaptureWasCancelledLoadsAsNull() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraLauncher launcher = CameraLauncher.getInstance(activity);
        launcher.launchCamera(activity, 20);
        assertNull(launcher.loadBitmap(20));
    }

    @Test
    public void datagramCarriesWrittenSignaturesAndListedDataForTheServerOnly() throws Exception {
        SignatureAPI api = business(null);
        try {
            // Building the datagram while the necessary signature has no bitmap throws
            // SignatureNotGeneratedException.
            api.getUploadDataGram();
            fail("a necessary signature is missing");
        } catch (SignatureNotGeneratedException expected) {
        }
        ((SignatureObj) api.signatureObjs.get(0)).signature = stroke();
        api.setData(13, "{\"policy\":\"P1\"}");
        // Slot 15 gets a value but is left out of the datagram because DATA_ID does not list it.
        api.setData(15, "not listed in DATA_ID");
        api.setTID("T-9");

        // The envelope carries tid in the clear beside the encrypted content, which repeats the
        // same tid.
        JsonObject envelope = JsonParser.parseString(api.getUploadDataGram()).getAsJsonObject();
        assertEquals("T-9", envelope.get("tid").getAsString());
        JsonObject content = decrypt(envelope);
        assertEquals("T-9", content.get("tid").getAsString());
        JsonArray signatures = content.getAsJsonArray("signatures");
        assertEquals(1, signatures.size());
        assertEquals(20, signatures.get(0).getAsJsonObject().get("data_type").getAsInt());
        assertTrue(Base64.decode(signatures.get(0).getAsJsonObject().get("image").getAsString(), 0).length > 0);
        JsonArray data = content.getAsJsonArray("data");
        // Data entries come in the order 17 then 13, and the value of 13 passes through as the
        // same string rather than as parsed JSON.
        assertEquals("13 and the evidence slot 17 are listed, 15 is not", 2, data.size());
        assertEquals(17, data.get(0).getAsJsonObject().get("data_type").getAsInt());
        assertEquals(13, data.get(1).getAsJsonObject().get("data_type").getAsInt());
        assertEquals("{\"policy\":\"P1\"}", data.get(1).getAsJsonObject().get("value").getAsString());
    }

    /**
     * Undoes the envelope's hybrid encryption. The Base64 "key" field is an AES key wrapped with
     * RSA PKCS#1 v1.5 padding, and "data" is AES-CBC ciphertext under that key and the Base64
     * "iv". Android Base64 flag 0 is the default alphabet with padding.
     */
    private static JsonObject decrypt(JsonObject envelope) throws Exception {
        InputStream in = SignatureRulesTest.class.getResourceAsStream("/xss/server_key.pk8.b64");
        // The "\A" delimiter makes Scanner return the whole resource as one token, the Base64 text
        // of a PKCS#8 RSA private key.
        String pk8 = new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
        PrivateKey serverKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(java.util.Base64.getDecoder().decode(pk8)));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, serverKey);
        byte[] aesKey = rsa.doFinal(Base64.decode(envelope.get("key").getAsString(), 0));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(Base64.decode(envelope.get("iv").getAsString(), 0)));
        byte[] json = aes.doFinal(Base64.decode(envelope.get("data").getAsString(), 0));
        return JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
