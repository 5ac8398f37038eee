package org.synorel.iset.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BinaryReaderTest {

	@Test
	void getBytesAtPositionIgnoresCursor() throws Exception {
		BinaryReader reader = new BinaryReader(new byte[] {1, 2, 3, 4});
		reader.getBytes(3);
		assertArrayEquals(new byte[] {1, 2}, reader.getBytes(0, 2));
	}

	@Test
	void exactlyTheRemainingBytesCountAsData() throws Exception {
		BinaryReader reader = new BinaryReader(new byte[] {1, 2, 3, 4});
		reader.getShort();
		assertTrue(reader.hasData(2));
	}
}
