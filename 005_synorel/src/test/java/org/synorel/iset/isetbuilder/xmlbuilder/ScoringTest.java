package org.synorel.iset.isetbuilder.xmlbuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class ScoringTest {

	@Test
	void stringKeyWeightIsReadOnce() throws Exception {
		String xml = "<!DOCTYPE sum_keyset []><sum_keyset number_of_keyset_members=\"1\">"
				+ "<string_key value=\"a\" key_weight=\"2\"/></sum_keyset>";
		ItemNode node = new ItemNode(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))));
		node.setToChild();
		Scoring scoring = new Scoring();
		scoring.parseSumKeyset(node);
		assertEquals(1, scoring.getKeyWeight().size());
	}
}
