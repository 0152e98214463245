/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode, using a key stretched from a password and
 * salt, and returns Base64 without line breaks. getDefault derives the key once, and each later
 * call builds its own Cipher from the stored key and IV, so calls share no cipher state.
 */
package com.selnerio.global;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key derived from a password and a salt (PBKDF2); the result is Base64 text.
 */
public class Encryption {

	private static final int ITERATIONS = 1000;
	/**
	 * Given in bits, so PBKDF2 yields 16 key bytes and AES-128 is used.
	 */
	private static final int KEY_LENGTH = 128;

	private final SecretKeySpec mKey;
	private final IvParameterSpec mIv;

	private Encryption(SecretKeySpec key, IvParameterSpec iv) {
		mKey = key;
		mIv = iv;
	}

	public static Encryption getDefault(String key, String salt, byte[] iv) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		byte[] keyBytes = factory.generateSecret(new PBEKeySpec(key.toCharArray(), salt.getBytes("UTF-8"), ITERATIONS, KEY_LENGTH)).getEncoded();
		// The IV must be 16 bytes, the AES block size. Any other length makes cipher
		// initialisation throw, which the two public methods turn into null.
		return new Encryption(new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
	}

	public String encryptOrNull(String data) {
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, including null input, gives null rather than an exception;
			// decryptOrNull behaves the same way.
			return null;
		}
	}

	public String decryptOrNull(String data) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, mKey, mIv);
		return cipher;
	}
}
