/*
 * Builds the business upload: a local timestamp helper and the datagram builder, which gathers
 * written signatures and selected data into a JSON content object and seals it in a hybrid
 * envelope. The content is AES-encrypted under a fresh random key and IV, and only that key is
 * RSA-encrypted under the configured server certificate's public key, so recovering the content
 * needs the matching private key.
 */
package com.fenvavia.xinshoushu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.fenvavia.xinshoushu.beans.DataObj;
import com.fenvavia.xinshoushu.beans.DeviceInfo;
import com.fenvavia.xinshoushu.beans.SignatureObj;
import com.fenvavia.xinshoushu.config.ConfigManager;
import com.fenvavia.xinshoushu.exceptions.SignatureNotGeneratedException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Util {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private Util() {
    }

    /** Local time, "yyyy-MM-dd HH:mm:ss". */
    public static String getSystemTime() {
        // A new formatter per call, in the device's default time zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * The upload datagram of a business, for the signature server only.
     * <p>
     * Content (JSON): tid, time, device, the config's commitment, the signatures that were written
     * (data_type, the PNG as Base64 and, for mass input, the copied text) and the data objects
     * whose data_type is listed in the config's DATA_ID (data_type, value).
     * <p>
     * Envelope (JSON): version 1, tid, "key" = a fresh AES-256 key encrypted with RSA/ECB/PKCS1
     * under the public key of the config's SERVER_CERT (Base64 DER X.509), "iv", and "data" = the
     * content encrypted with AES/CBC/PKCS5 under that key; binary values Base64 (NO_WRAP).
     */
    public static String getUploadDataGram(Context context, ConfigManager configManager, ArrayList signatureObjs, ArrayList dataObjs, String tid, DeviceInfo deviceInfo) throws SignatureNotGeneratedException {
        Gson gson = new Gson();
        JsonObject content = new JsonObject();
        content.addProperty("tid", tid);
        content.addProperty("time", getSystemTime());
        content.add("device", gson.toJsonTree(deviceInfo));
        content.addProperty("commitment", configManager.getCommitment());

        JsonArray signatures = new JsonArray();
        for (Object o : signatureObjs) {
            SignatureObj signatureObj = (SignatureObj) o;
            // A signature holding a Bitmap is re-encoded as PNG (the quality value has no effect
            // on PNG) and replaces any stored Base64; otherwise signature_b64 is used, and an
            // entry with neither is left out.
            String image = signatureObj.signature_b64;
            if (signatureObj.signature != null) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                signatureObj.signature.compress(Bitmap.CompressFormat.PNG, 100, png);
                image = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
            }
            if (image == null) {
                continue;
            }
            JsonObject signature = new JsonObject();
            signature.addProperty("data_type", signatureObj.data_type);
            // Whitespace is stripped so a stored Base64 value with line breaks is sent as one
            // line.
            signature.addProperty("image", image.replaceAll("\\s", ""));
            // Only mass-input data types carry the copied commitment text next to the image.
            if (configManager.isMassInput(signatureObj.data_type)) {
                signature.addProperty("text", signatureObj.commitment);
            }
            signatures.add(signature);
        }
        content.add("signatures", signatures);

        // DATA_ID is a comma list with spaces removed first, so "1, 2 ,3" becomes ["1","2","3"];
        // each data object's data_type is matched in its string form, so type 2 is sent and 4 is
        // not. An empty DATA_ID splits to [""] and sends no data.
        List<String> uploadIds = Arrays.asList(configManager.getDataIDs().replaceAll("\\s", "").split(","));
        JsonArray data = new JsonArray();
        for (Object o : dataObjs) {
            DataObj dataObj = (DataObj) o;
            if (!uploadIds.contains(String.valueOf(dataObj.data_type))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("data_type", dataObj.data_type);
            item.addProperty("value", dataObj.mData);
            data.add(item);
        }
        content.add("data", data);

        try {
            // 32 random bytes give an AES-256 key and 16 an IV of one CBC block; both are new for
            // each datagram.
            byte[] aesKey = new byte[32];
            byte[] iv = new byte[16];
            SecureRandom random = new SecureRandom();
            random.nextBytes(aesKey);
            random.nextBytes(iv);
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            // The content is encrypted as UTF-8 JSON text, so the receiver decodes the plaintext
            // as UTF-8.
            byte[] encrypted = aes.doFinal(gson.toJson(content).getBytes(UTF8));
            // PKCS1 padding allows at most the modulus length less 11 bytes of plaintext; the
            // 32-byte key fits any RSA key of 512 bits or more.
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, serverKey(configManager.getServerCert()));

            JsonObject envelope = new JsonObject();
            envelope.addProperty("version", 1);
            envelope.addProperty("tid", tid);
            envelope.addProperty("key", Base64.encodeToString(rsa.doFinal(aesKey), Base64.NO_WRAP));
            envelope.addProperty("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
            envelope.addProperty("data", Base64.encodeToString(encrypted, Base64.NO_WRAP));
            return gson.toJson(envelope);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("could not encrypt the datagram, check SERVER_CERT", e);
        }
    }

    private static PublicKey serverKey(String certBase64) throws GeneralSecurityException {
        byte[] der = Base64.decode(certBase64, Base64.DEFAULT);
        // Only the certificate's public key is taken; the RSA step needs nothing else from it.
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der)).getPublicKey();
    }
}
