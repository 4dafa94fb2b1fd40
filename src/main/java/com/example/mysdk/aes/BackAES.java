package com.example.mysdk.aes;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES encoding of pushed message contents: Base64 text of AES with PKCS5 padding under a
 * 16-byte key; mode 0 is ECB, any other mode CBC with the key as IV.
 */
public class BackAES {

	public static String decrypt(String data, String key, int mode) throws Exception {
		byte[] raw = key.getBytes("UTF-8");
		SecretKeySpec keySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher;
		if (mode == 0) {
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
		} else {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(raw));
		}
		return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
	}
}
