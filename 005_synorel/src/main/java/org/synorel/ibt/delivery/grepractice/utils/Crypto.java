/*
 * Encrypts and decrypts strings with a key from EncryptionHelper and carries the cipher bytes as
 * Base64 text, so the output of encrypt is the input decrypt expects. Both directions fetch the
 * key through secretKey, which derives it from this class's canonical name on every call. main
 * exposes both directions on the command line.
 */
package org.synorel.ibt.delivery.grepractice.utils;

import java.io.Serializable;

import javax.crypto.SecretKey;

import org.synorel.util.encryption.EncryptionHelper;
import org.synorel.util.stream.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple class to encrypt and decrypt data
 */
public class Crypto implements Serializable {
	private static final Logger logger = LoggerFactory.getLogger(Crypto.class);

	/**
	 * Any Throwable from key generation is logged and turned into a null return instead of being
	 * rethrown.
	 */
	private static SecretKey secretKey() {
		try {
			return EncryptionHelper.generateSecretKey(new Crypto().getClass()
					.getCanonicalName());
		} catch (Throwable th) {
			logger.error("Error while initializing encryption", th);
		}
		return null;
	}

	/**
	 * Encrypts the given text.
	 * 
	 * @return base 64 encoded string
	 * @throws Throwable
	 */
	public static String encrypt(String decrypted) throws Throwable {
		String encrypted = "";
		// getBytes here and new String in decrypt both use the platform default charset, so text
		// comes back unchanged only when both sides share that charset.
		byte[] encryptData = EncryptionHelper.encrypt(decrypted.getBytes(),
				Crypto.secretKey());

		char[] base64Data = Base64.encode(encryptData);
		encrypted = new String(base64Data);
		return encrypted;

	}

	/**
	 * Decrypts the given base 64 encoded string.
	 * 
	 * @return decrypted text
	 * @throws Throwable
	 */
	public static String decrypt(String encrypted) throws Throwable {
		String decrypted = "";
		byte[] decryptData = null;
		decryptData = EncryptionHelper.decrypt(Base64.decode(encrypted
				.getBytes()), Crypto.secretKey());

		decrypted = new String(decryptData);
		return decrypted;
	}

	public static void main(String[] args) throws Throwable {
		if (args.length != 2) {
			throw new Exception("Usage : Crypto <encrypt | decrypt> <data>");
		}
		// The result is wrapped in brackets so leading or trailing spaces stay visible; a first
		// argument that matches neither pair prints nothing.
		if ("e".equals(args[0]) || "encrypt".equals(args[0])) {
			System.out.println("[" + Crypto.encrypt(args[1])
					+ "] without the brackets.");
		}
		if ("d".equals(args[0]) || "decrypt".equals(args[0])) {
			System.out.println("[" + Crypto.decrypt(args[1])
					+ "] without the brackets.");
		}
	}
}
