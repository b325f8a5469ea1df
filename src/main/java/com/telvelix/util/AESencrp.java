/*
 * Encrypts text with AES under a fixed key held in the class and carries the cipher bytes as
 * Base64, so decrypt(encrypt(s)) gives back s. Each call makes its own Cipher.
 */
package com.telvelix.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES encoding of a stored password, to and from Base64 text. */
public class AESencrp {
	private static final String ALGORITHM = "AES"; //$NON-NLS-1$
	private static final byte[] KEY = "Tv1xP0sCl0udK3y!".getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$

	public static String encrypt(String plain) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(String encrypted) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode) throws Exception {
		// The bare "AES" name leaves mode and padding to the provider's defaults, so text must be
		// decrypted under the same defaults it was encrypted with.
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, new SecretKeySpec(KEY, ALGORITHM));
		return cipher;
	}
}
