/*
 * Encrypts bytes to Base64 text and decrypts Base64 text back to a UTF-8 string with AES in CBC
 * mode with PKCS5 padding, using a fixed key and IV. Each call builds its own Cipher through
 * cipher(mode).
 */
package com.draneno.api;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC with the app's key; the cipher text travels as Base64
 */
public class AES {

	/**
	 * Both constants are 16 ASCII characters, so they give the 16 bytes that an AES-128 key and a
	 * CBC IV need; any other length makes init throw.
	 */
	private static final byte[] KEY = "SmileKonnect#Key".getBytes(Charset.forName("UTF-8"));
	private static final byte[] IV = "RoamLink*IV*2016".getBytes(Charset.forName("UTF-8"));

	public String encrypt(byte[] data) throws Exception {
		// NO_WRAP keeps the output on one line, with no newlines.
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data), Base64.NO_WRAP);
	}

	public String decrypt(String data) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
	}

	/**
	 * A new Cipher per call means no cipher state is shared between calls.
	 */
	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return cipher;
	}
}
