package org.synorel.skm.itemcache.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class XCRFastReaderTest {

	@Test
	void readsCountWeightsAndDimensionCodesOfTheShippedSample() throws Exception {
		byte[] all;
		try (InputStream in = getClass().getResourceAsStream("TOEICSpeakingClaim12SR.xml")) {
			all = in.readAllBytes();
		}
		XCRFastReader reader = new XCRFastReader(all);
		assertEquals(3, reader.getWeightCount());
		assertEquals(Arrays.asList(0.5, 0.3, 0.2), reader.getWeights());
		assertEquals(Arrays.asList("PRON", "INTO", "GRAM"), reader.getScoreDimensionCodes());
	}
}
