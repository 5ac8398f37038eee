package org.synorel.skm.itemscoring.scoring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TypeGridInEditResponseTest {

	@Test
	void blankResponseGetsOmitEditCode2() throws Exception {
		assertEquals(Integer.valueOf(2), new TypeGridInEditResponse("   ").getInvalidEditCode());
	}
}
