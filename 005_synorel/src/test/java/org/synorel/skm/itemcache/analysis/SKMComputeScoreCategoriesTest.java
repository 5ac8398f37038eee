package org.synorel.skm.itemcache.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.synorel.skm.itemcache.ScoringKeysImpl;

class SKMComputeScoreCategoriesTest {

	@Test
	void repeatedKeysetWeightsCountOnceForType20() throws Exception {
		ScoringKeysImpl keys = new ScoringKeysImpl("12345678001");
		keys.setResponseType(20);
		keys.setScoreMethod(0);
		keys.setKeysetWeightFlag(true);
		keys.setKeySetCount(3);
		for (double weight : new double[] { 1, 1, 2 }) {
			Vector members = new Vector();
			members.add("A");
			keys.addKeySet(weight, "N", members);
		}
		// Distinct weights 1 and 2 give two categories, so the count is 1.
		assertEquals(1, new SKMComputeScoreCategories(keys).getScoreCategoryCount());
	}
}
