package org.synorel.iset.isetdisplayer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.synorel.iset.instructionset.DataResolver;
import org.synorel.iset.instructionset.GraphicData;
import org.synorel.iset.instructionset.ItemFont;

class GraphicDrawTest {

	static {
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	void clickOnAnImagePlacedRightFindsTheImage() throws Exception {
		BufferedImage red = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D rg = red.createGraphics();
		rg.setColor(Color.red);
		rg.fillRect(0, 0, 40, 30);
		rg.dispose();
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		ImageIO.write(red, "gif", gif);
		DataResolver images = name -> new ByteArrayInputStream(gif.toByteArray());
		RootItemDrawArea root = (RootItemDrawArea) Proxy.newProxyInstance(RootItemDrawArea.class.getClassLoader(),
				new Class<?>[] { RootItemDrawArea.class }, (proxy, method, args) -> {
					if (method.getName().equals("getDataResolver"))
						return images;
					return method.getReturnType() == int.class ? Integer.valueOf(1) : null;
				});
		JPanel pane = new JPanel();
		pane.setSize(400, 200);
		GraphicDraw draw = new GraphicDraw(100) {
			@Override
			public RootItemDrawArea getRootDrawArea() {
				return root;
			}
		};
		draw.setParentPanel(pane);
		draw.executeInstruction(new GraphicData(1, null, Color.black, Color.white, new ItemFont("Dialog", 0, 12),
				true, 0, 0, Color.black, 0, 0, 0, 0, 0, 0, false, false, false, false, 0, 0, 0, 0, "red.gif", false,
				false, 0, null, -1, ItemDrawArea.RIGHT_ALIGN, 40, 30, "gif"));
		draw.setMemberActive(true);

		BufferedImage shown = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = shown.createGraphics();
		draw.draw(g);
		g.dispose();

		Point onImage = null;
		for (int y = 0; y < 200 && onImage == null; y++)
			for (int x = 0; x < 400 && onImage == null; x++)
				if (shown.getRGB(x, y) == Color.red.getRGB())
					onImage = new Point(x + 5, y + 5);
		assertTrue(onImage != null, "image is drawn");
		assertTrue(draw.containsPointInsideData(onImage), "click at " + onImage + " in " + draw.getGraphBounds());
	}
}
