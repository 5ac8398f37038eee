package org.synorel.ibt.utilities.common;

import java.security.MessageDigest;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HashUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(HashUtils.class);

	private static final String SALT = "SALT_PLACEHOLDER";

	/**
	 * given a string, return a hash based on the string and SALT; this
	 * algorithm is consistent, i.e., the same string will always return the
	 * same hash. The result is the first 16 bytes of the SHA-256 digest as
	 * lowercase hex, or null if the input is null or hashing fails.
	 */
	public static String hashWithSalt(final String string) {

		if (null == string) {
			return null;
		}
		String returnValue;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// getBytes() uses the platform default charset, so non-ASCII input can hash
			// differently on hosts with different default encodings.
			byte[] array = md.digest((string + SALT).getBytes());
			// Keeps only the first 16 of the 32 digest bytes, so the result is always 32 hex
			// characters.
			array = Arrays.copyOf(array, 16);
			StringBuilder st = new StringBuilder();
			for (byte anArray : array) {
				// OR-ing 0x100 forces a three-digit hex string; substring(1, 3) then keeps two
				// digits with a leading zero, e.g. 0x0A gives "10a" and then "0a".
				st.append(Integer.toHexString((anArray & 0XFF) | 0X100).substring(1, 3));
			}

			returnValue = st.toString();
		}
		catch (Exception e) {
			returnValue = null;
			// The input string itself is written to the error log.
			LOGGER.error("Problem creating hash of {}", string, e);
		}
		return returnValue;
	}
}
