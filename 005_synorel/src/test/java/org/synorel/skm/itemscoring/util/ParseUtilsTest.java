package org.synorel.skm.itemscoring.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.synorel.skm.itemcache.ScoringResponseImpl;
import org.synorel.skm.itemscoring.ScoringResponse;

class ParseUtilsTest {

	@Test
	void removeTargetOrdersTwoDigitTargetsByValue() {
		ScoringResponse sorted = ParseUtils.removeTarget(
				new ScoringResponseImpl(0, 3, new String[] { "A,10", "B,2", "C,1" }));
		assertEquals("C", sorted.getResponse(0));
		assertEquals("B", sorted.getResponse(1));
		assertEquals("A", sorted.getResponse(2));
	}
}
