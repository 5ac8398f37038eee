package org.synorel.ibt.delivery.grepractice.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class CryptoTest {

	@Test
	void whatIsEncryptedDecryptsToTheSameText() throws Throwable {
		String encrypted = Crypto.encrypt("standalone password");
		assertNotEquals("standalone password", encrypted);
		assertEquals("standalone password", Crypto.decrypt(encrypted));
	}
}
