package com.jalrolix.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the text of a settings file: the Base64 text of AES-128 (ECB, PKCS5Padding) cipher
 * bytes under the fixed key below.
 */
public class PassTranformer {
	/**
	 * Sixteen ASCII characters give 16 key bytes, the AES-128 size; any other length makes init
	 * throw.
	 */
	private static final byte[] KEY = "SettingsKey-2026".getBytes(StandardCharsets.US_ASCII);

	/**
	 * @param cipherText Base64 cipher text; surrounding whitespace is ignored
	 * @return the decrypted UTF-8 text, newlines kept
	 * @throws Exception when the text is no such cipher text
	 */
	public static String decrypt(String cipherText) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		// Trimming first matters because the basic Base64 decoder rejects any whitespace,
		// including a trailing newline left in the file.
		byte[] bytes = cipher.doFinal(Base64.getDecoder().decode(cipherText.trim()));
		// The plain bytes must be UTF-8, since any other encoding would come back garbled.
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
