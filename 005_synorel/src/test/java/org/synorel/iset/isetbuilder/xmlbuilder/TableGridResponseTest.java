package org.synorel.iset.isetbuilder.xmlbuilder;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class TableGridResponseTest {

	@Test
	void copyStaysTimed() throws Exception {
		String xml = "<!DOCTYPE item []>"
				+ "<item_response_information response_time=\"30\"/>";
		ItemNode node = new ItemNode(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))));
		TableGridResponse response = new TableGridResponse(node, null, 0, 0);
		assertTrue(response.isTimed());
		assertTrue(new TableGridResponse(response).isTimed());
	}
}
