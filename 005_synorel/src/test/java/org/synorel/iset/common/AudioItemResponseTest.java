package org.synorel.iset.common;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class AudioItemResponseTest {

	@Test
	void notEqualToNullOrOtherType() {
		AudioItemResponse resp = new AudioItemResponse("r1", 10L);
		assertFalse(resp.equals(null));
		assertFalse(resp.equals("r1"));
	}
}
