/*
 * Hashes the text's UTF-8 bytes and writes each of the 16 digest bytes as two hex digits.
 */
package com.fenrimex.sxbxxe.cordova.filetransfer;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * MD5 摘要（上传签名用）
 */
public class MD5Util {

    /** 字符串（UTF-8）的 MD5，32 位小写十六进制 */
    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff turns a negative byte into 0..255, so -1 prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
