/*
 * Encrypts and decrypts strings with Triple DES (DESede) in ECB mode with PKCS5 padding, using one
 * fixed key decoded from a Base64 constant. encrypt turns UTF-8 text into Base64 ciphertext, and
 * decrypt reverses it.
 */
package com.pelrofen.icrecog.sdk;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public final class DesedeCipherUtil {
    /**
     * DESedeKeySpec needs at least 24 key bytes and throws InvalidKeyException otherwise.
     */
    private static byte[] keyBytes = Base64.decode("YWJjZGVmZ2hpamtsbW5vcHFyc3R1dnd4".getBytes(),
            Base64.DEFAULT);

    static {
        // 未被使用
        byte[] bytes = {1, 2, 3, 4, 5, 6, 7, 8};
    }

    public static String encrypt(String info) throws Exception {
        byte[] input = info.getBytes("UTF-8");

        // The key, factory and cipher are rebuilt on every call, so no Cipher state is shared
        // between calls.
        DESedeKeySpec dks = new DESedeKeySpec(keyBytes);

        SecretKeyFactory factory = SecretKeyFactory.getInstance("desede");

        SecretKey skey = factory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skey);
        byte[] result = cipher.doFinal(input);
        // Base64.DEFAULT adds line breaks, including a trailing newline. decrypt's Base64.decode
        // accepts them.
        return new String(Base64.encode(result, Base64.DEFAULT), "UTF-8");
    }

    public static String decrypt(String info) throws Exception {
        byte[] input = Base64.decode(info.getBytes("UTF-8"), Base64.DEFAULT);

        DESedeKeySpec dks = new DESedeKeySpec(keyBytes);

        SecretKeyFactory factory = SecretKeyFactory.getInstance("desede");

        SecretKey skey = factory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skey);
        // Ciphertext that is not a whole number of 8-byte blocks, or was made with another key,
        // usually ends in an exception rather than text.
        byte[] result = cipher.doFinal(input);
        return new String(result, "UTF-8");
    }
}
