package org.synorel.iset.isetdisplayer.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class GMGraphicButtonTest {

	static {
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	void buttonNamedByItsImageShowsThatImage() {
		GMGraphicButton button = new GMGraphicButton(new JPanel(),
				"/org/synorel/ibt/delivery/grepractice/res/magnification.gif", false);

		assertNotNull(button.mButtonImage);
		assertEquals(32, button.mImgWidth);
		assertEquals(32, button.mImgHeight);
	}
}
