/*
 * Encrypts a string through AES.encrypt and then Base64-encodes the result, and reverses the two
 * steps to decrypt; the one-argument forms use the class's fixed key.
 */
package com.talsaria.util;

public class SignUtils {

    private static final String SECRET_KEY = "secret_key";

    public static String encrypt(String strSrc, String encryptKey) {
        try {
            strSrc = Base64.encode(AES.encrypt(strSrc, encryptKey).getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null on any failure, so callers must check for null.
            return null;
        }
        return strSrc;
    }

    public static String encrypt(String strSrc) {
        try {
            strSrc = encrypt(strSrc, SECRET_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strSrc;
    }

    public static String decrypt(String strSrc, String decryptKey) throws Exception {
        try {
            // Reverses encrypt: Base64-decode to bytes, build a String with the platform charset,
            // then AES-decrypt.
            strSrc = AES.decrypt(new String(Base64.decode(strSrc)), decryptKey);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return strSrc;
    }

    public static String decrypt(String strSrc) {
        try {
            strSrc = decrypt(strSrc, SECRET_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strSrc;
    }
}
