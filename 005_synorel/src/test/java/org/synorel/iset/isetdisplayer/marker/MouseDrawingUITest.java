package org.synorel.iset.isetdisplayer.marker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.jxlayer.JXLayer;
import org.junit.jupiter.api.Test;

class MouseDrawingUITest {

	static {
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	void paintOfTheLayerShowsItsMarkings() {
		MouseDrawingUI<JComponent> ui = new MouseDrawingUI<JComponent>(view -> {
		}, null, "marker");
		List<Marking> markings = new ArrayList<Marking>();
		markings.add(new Marking(new Point(10, 40), new Point(90, 40)));
		ui.setPathList(markings);
		JPanel text = new JPanel();
		text.setBackground(Color.white);
		JXLayer<JComponent> layer = new JXLayer<JComponent>(text, ui);
		layer.setSize(100, 100);
		layer.doLayout();

		BufferedImage shown = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = shown.createGraphics();
		layer.paint(g);
		g.dispose();

		Color marked = new Color(shown.getRGB(50, 40));
		assertEquals(Color.white, new Color(shown.getRGB(50, 80)));
		assertTrue(marked.getRed() > marked.getGreen(), "marking is drawn: " + marked);
	}
}
