package org.synorel.iset.isetdisplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class InteractiveUtilTest {

	@Test
	void valueOfKeyAfterLongerKeyWithSamePrefix() {
		assertEquals("2", InteractiveUtil.getValueForThisFile("[abc:1,ab:2,]", "ab"));
	}
}
