package org.synorel.iset.isetdisplayer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CalsTableDrawTest {

	@Test
	void tableOfStyleSevenIsDrawn() throws Exception {
		CalsTables table = new CalsTables();
		table.setNColumns(1);
		assertTrue(new CalsTableDraw(600).getHTML(507, table).startsWith("<table"));
	}
}
