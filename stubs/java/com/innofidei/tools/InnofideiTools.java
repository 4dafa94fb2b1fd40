/*
 * Stand-in for the MAM SDK's com.innofidei.tools.InnofideiTools (not served by any registry), with the
 * one member the app calls: decrypt(text, key). The SDK's own cipher is unknown; this stand-in reads
 * text as Base64 of AES/ECB/PKCS5Padding with the first 16 bytes of SHA-256(key) as the AES key, and
 * throws when the text was not made with that key.
 */
package com.innofidei.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class InnofideiTools {

    public static String decrypt(String text, String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
        return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
