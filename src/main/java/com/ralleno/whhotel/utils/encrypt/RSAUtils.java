/*
 * Encrypts text with RSAConfig's public key and decrypts with its private key. Data is split into
 * blocks because one RSA operation handles at most one key-sized block.
 */
package com.ralleno.whhotel.utils.encrypt;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import android.util.Base64;

/**
 * RSA/ECB/PKCS1Padding with RSAConfig's keys: 117-byte blocks to encrypt, 128-byte blocks to
 * decrypt, Base64 without line breaks.
 */
public class RSAUtils {

	private static final String CIPHER = "RSA/ECB/PKCS1Padding";

	public static String toEncryptStr(String data) throws Exception {
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(RSAConfig.RSA_PUBLIC, Base64.DEFAULT)));
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS#1 padding takes 11 bytes, so a 128-byte key block holds 117 bytes of plain text.
		// For example, 300 bytes become blocks of 117, 117 and 66, giving 384 bytes of cipher
		// text.
		return Base64.encodeToString(blocks(cipher, data.getBytes("UTF-8"), 117), Base64.NO_WRAP);
	}

	/**
	 * @return the plain text, or null when the key or the data is unusable
	 */
	public static String toDecryptStr(String data) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(RSAConfig.RSA_PRIVATE, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, key);
			// Each 128-byte cipher block is decrypted on its own, so the decoded input must be a
			// whole number of blocks.
			return new String(blocks(cipher, Base64.decode(data, Base64.DEFAULT), 128), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] blocks(Cipher cipher, byte[] input, int size) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < input.length; offset += size) {
			// doFinal resets the cipher after each block, so one initialised cipher serves every
			// block. Empty input gives an empty result.
			out.write(cipher.doFinal(input, offset, Math.min(size, input.length - offset)));
		}
		return out.toByteArray();
	}
}
