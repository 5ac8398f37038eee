package org.synorel.skm.itemscoring.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ValidateResponseTest {

	@Test
	void emptyWholeResponseGetsEmptyCode() {
		assertEquals(-67, new ValidateResponse("").isValidWholeResponse());
	}
}
