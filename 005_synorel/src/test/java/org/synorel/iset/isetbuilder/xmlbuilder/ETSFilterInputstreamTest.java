package org.synorel.iset.isetbuilder.xmlbuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ETSFilterInputstreamTest {

	@Test
	void rootNameWithUppercaseSIsKept() throws Exception {
		String doc = "<!DOCTYPE Score SYSTEM \"score.dtd\"><Score/>";
		ETSFilterInputstream in = new ETSFilterInputstream(
				new ByteArrayInputStream(doc.getBytes(StandardCharsets.US_ASCII)), true);
		byte[] buffer = new byte[128];
		int cnt = in.read(buffer, 0, buffer.length);
		assertEquals("<!DOCTYPE Score                   ><Score/>",
				new String(buffer, 0, cnt, StandardCharsets.US_ASCII));
	}
}
