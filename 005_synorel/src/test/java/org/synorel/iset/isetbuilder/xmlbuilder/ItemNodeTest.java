package org.synorel.iset.isetbuilder.xmlbuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

/**
 * The item node's hand-made serialization of a subtree.
 */
class ItemNodeTest {

	@Test
	void textWithLessThanIsWrittenEscaped() throws Exception {
		String xml = "<math><mi>a &lt; b &amp; c</mi></math>";
		ItemNode node = new ItemNode(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(("<!DOCTYPE item []>" + xml).getBytes("UTF-8"))));
		assertTrue(node.setCurrentTag("math"));
		assertEquals(xml, node.nodeToXMLString());
	}
}
