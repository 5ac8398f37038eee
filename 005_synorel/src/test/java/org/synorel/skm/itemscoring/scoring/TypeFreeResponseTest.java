package org.synorel.skm.itemscoring.scoring;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.synorel.skm.itemscoring.KeySet;

class TypeFreeResponseTest {

	@Test
	void responseEqualToAnIncludedMaximumMatchesTheRange() {
		// Range 1 to 5 where only the maximum (member 1) is included.
		KeySet range = new KeySet() {
			public int getKeyCount() { return 2; }
			public String getKeyValue(int i) { return i == 0 ? "1" : "5"; }
			public double getRightWeight() { return 1.0; }
			public boolean isRangeKeyFormat(int i) { return true; }
			public String getRangeKeyDelimiter() { return ","; }
			public boolean isMinIncluded(int i) { return false; }
			public boolean isMaxIncluded(int i) { return i == 1; }
			public boolean getFractionAllowed() { return true; }
		};
		assertTrue(new TypeFreeResponse().scoreRangeKeyset(range, "5"));
	}
}
