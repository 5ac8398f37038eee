package org.synorel.iset.isetdisplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class TemplateLayoutTest {

	private static TemplateLayout layout(int type, int left, int top) {
		TemplateLayout t = new TemplateLayout(type, left, top);
		t.setTemplateWidth(1010);
		t.setTemplateHeight(610);
		t.setGap(10);
		t.setOffsetX(5);
		t.setOffsetY(7);
		return t;
	}

	@Test
	void singlePaneTakesTheWholeArea() {
		TemplateLayout t = layout(12001, 0, 0);
		assertEquals(1, t.getCellCount());
		assertEquals(new Rectangle(5, 7, 1010, 610), t.getCells()[0]);
	}

	@Test
	void twoPanesLeftRightSplitByPercentageWithGap() {
		TemplateLayout t = layout(12004, 40, 0);
		Rectangle[] cells = t.getCells();
		assertEquals(2, cells.length);
		assertEquals(new Rectangle(5, 7, 400, 610), cells[0]);
		assertEquals(new Rectangle(415, 7, 600, 610), cells[1]);
	}

	@Test
	void threePanesRightSplit() {
		TemplateLayout t = layout(12006, 0, 0); // 0 means half
		Rectangle[] cells = t.getCells();
		assertEquals(3, cells.length);
		assertEquals(new Rectangle(5, 7, 500, 610), cells[0]);
		assertEquals(new Rectangle(515, 7, 500, 300), cells[1]);
		assertEquals(new Rectangle(515, 317, 500, 300), cells[2]);
	}
}
