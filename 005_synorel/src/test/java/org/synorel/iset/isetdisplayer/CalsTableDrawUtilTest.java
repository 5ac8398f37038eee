package org.synorel.iset.isetdisplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class CalsTableDrawUtilTest {

	@Test
	void nullWidthAddsNothingToTotal() {
		Vector<String> widths = new Vector<String>(Arrays.asList("2*", null, "1*"));
		assertEquals(3.0, new CalsTableDrawUtil(null).getTotalEntryWidths(widths), 0.0);
	}
}
