package org.synorel.iset.isetbuilder.xmlbuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class CalsTableDataTest {

	@Test
	void twoTgroupsWithAsManyColspecsAsColumns() throws Exception {
		String xml = "<!DOCTYPE table []><table><tgroup cols=\"3\"><colspec/><colspec/><colspec/></tgroup>"
				+ "<tgroup cols=\"3\"><colspec/><colspec/><colspec/></tgroup></table>";
		ItemNode node = new ItemNode(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))));
		node.setToChild();
		CalsTableData table = new CalsTableData(new XmlInstructionBase(), node, node);
		assertEquals(2, table.getInstructData().size());
	}
}
