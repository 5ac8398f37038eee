package org.synorel.iset.isetdisplayer.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

class GMPanelTest {

	static {
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	void drawnCurveAndPointSetCountAsAnswered() throws Exception {
		GMPanel panel = new GMPanel(null, null);
		panel.setObjType(new String[] { "Curve", "PointSet" });
		Method isAnswered = GMPanel.class.getDeclaredMethod("isAnswered", String.class);
		isAnswered.setAccessible(true);
		assertEquals(true, isAnswered.invoke(panel, "[(1,2)(2,3)(3,5);(4,4)(5,1);]"));
	}
}
