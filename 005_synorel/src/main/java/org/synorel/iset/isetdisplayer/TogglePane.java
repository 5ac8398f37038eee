/*
 * A Swing panel that paints one choice indicator (square, oval, circle or arrow) chosen by the
 * indicator type code. The action code and the selected flag decide how it is filled or marked.
 * paintComponent dispatches on the type; the drawing helpers colour by state, using selectColor
 * when selected and unSelectColor otherwise. Changing the state through setState or toggleState
 * triggers a repaint.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

import javax.swing.JPanel;

public class TogglePane extends JPanel implements ToggleState {

	private int nIndicatorType;

	private int nIndicatorAction;
	
	private boolean state;

	/**
	 * Both colours default to black when the no-argument constructor is used.
	 */
	private Color selectColor = Color.black;

	private Color unSelectColor = Color.black;

	private int nId;

	/**
	 * Computed once from the panel size on first paint; later resizes do not change it unless
	 * setRectChoiceShape replaces it.
	 */
	private Rectangle rectChoiceShape;

	private BasicStroke stroke = new BasicStroke(.6f, BasicStroke.CAP_ROUND,
			BasicStroke.JOIN_ROUND);

	public TogglePane() {

	}

	/**
	 * Insets the panel by 1 px on each side; for example, 18x12 gives (1,1,16,10).
	 */
	Rectangle getChoiceShape() {

		if (rectChoiceShape != null) {

			return rectChoiceShape;

		}

		rectChoiceShape = new Rectangle(1, 1, getWidth() - 2, getHeight() - 2);
		return rectChoiceShape;

	}

	public void setRectChoiceShape(Rectangle rectChoiceShape) {
		this.rectChoiceShape = rectChoiceShape;
	}

	public void setIndicatorType(int nIndicatorType) {

		this.nIndicatorType = nIndicatorType;

	}

	public void setIndicatorAction(int nIndicatorAction) {

		this.nIndicatorAction = nIndicatorAction;

	}

	public void setSelectColor(Color selectColor) {

		this.selectColor = selectColor;

	}

	public void setUnSelectColor(Color unSelectColor) {

		this.unSelectColor = unSelectColor;

	}

	/**
	 * Also names the component, so id 3 gives "Toggle3".
	 */
	public void setId(int id) {

		this.nId = id;

		setName("Toggle" + this.nId);

	}

	public int getId() {

		return nId;
	}

	public TogglePane(int nIndicatorType, int nIndicatorAction,
			Color selectColor, Color unSelectColor) {

		this.nIndicatorType = nIndicatorType;

		this.nIndicatorAction = nIndicatorAction;

		this.selectColor = selectColor;

		this.unSelectColor = unSelectColor;

	}

	public void toggleState() {
		state = !state;
		repaint();
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
		repaint();
	}

	/**
	 * Only action 13015 fills the ellipse, using the state's colour; the outline is always black.
	 */
	void drawOval(Graphics g) {

		applyRenderingHints(g);

		Ellipse2D.Double el = new Ellipse2D.Double(getChoiceShape().x,
				getChoiceShape().y, getChoiceShape().width,
				getChoiceShape().height);

		if (state == true) {
			g.setColor(selectColor);
		} else {
			g.setColor(unSelectColor);
		}
		switch (nIndicatorAction) {

		case 13015:

			el = new Ellipse2D.Double(getChoiceShape().x, getChoiceShape().y,
					getChoiceShape().width, getChoiceShape().height);
			((Graphics2D) g).fill(el);
			break;
		}

		g.setColor(Color.black);
		((Graphics2D) g).draw(el);

	}

	/**
	 * The diameter comes from the shorter side, so 18x12 gives a circle at (1,1) sized 10. The 0.8
	 * stroke is left set on g after drawing.
	 */
	void drawCircle(Graphics g) {

		int w = getWidth() > getHeight() ? getHeight() : getWidth();

		applyRenderingHints(g);

		Ellipse2D.Double el = new Ellipse2D.Double(1, 1, w - 2, w - 2);

		if (state == true) {

			g.setColor(selectColor);

		} else {

			g.setColor(unSelectColor);
		}

		switch (nIndicatorAction) {

		case 13015:

			g.fillOval(1, 1, w - 2, w - 2);
			break;
		}

		BasicStroke stroke = new BasicStroke(0.8f, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND);

		((Graphics2D) g).setStroke(stroke);
		g.setColor(Color.black);
		((Graphics2D) g).draw(el);

	}

	/**
	 * Always paints the unselected fill and a black outline over the shorter side. Only a selected
	 * state adds a mark: a solid fill, a check or a cross, depending on the action.
	 */
	void drawSquare(Graphics g) {

		int w = getWidth() > getHeight() ? getHeight() : getWidth();

		g.setColor(unSelectColor);
		g.fillRect(0, 0, w - 1, w - 1);
		g.setColor(Color.black);
		g.drawRect(0, 0, w - 1, w - 1);
		if (state == true) {

			g.setColor(selectColor);

			switch (nIndicatorAction) {

			case 13015:

				g.fillRect(0, 0, w - 1, w - 1);
				break;

			case 13018:

				// check mark drawn as a thick polygon
				int padding = 2;
				int bottomExtra = 3;

				// Tracing w=12 gives inner width 8, x {2,4,10} and y {4,7,1}. The hexagon runs
				// (2,4),(4,7),(10,1),(10,4),(4,10),(2,7), a band 3 px thick.
				w = w - 2 * padding;

				int xcos[] = { padding, (int) (w * 0.3 + padding),
						w + padding, };

				int ysin[] = { w / 2, w - bottomExtra + padding, 1, };

				int xc[] = new int[6];
				int ys[] = new int[6];

				xc[0] = xcos[0];
				xc[1] = xcos[1];
				xc[2] = xcos[2];
				xc[3] = xcos[2];
				xc[4] = xcos[1];
				xc[5] = xcos[0];

				ys[0] = ysin[0];
				ys[1] = ysin[1];
				ys[2] = ysin[2];
				ys[3] = ysin[2] + bottomExtra;
				ys[4] = ysin[1] + bottomExtra;
				ys[5] = ysin[0] + bottomExtra;

				// Drawing on a copy keeps the hints and stroke changes off the caller's Graphics;
				// the copy is disposed afterwards.
				Graphics g2 = g.create();
				applyRenderingHints(g2);
				Polygon renderPolygon = new Polygon(xc, ys, xc.length);
				
				if (stroke == null) {
					stroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE,
							BasicStroke.JOIN_ROUND);
				}
				Stroke savedStroke = ((Graphics2D) g2).getStroke();
				
			    ((Graphics2D) g2).setStroke(stroke);
			    ((Graphics2D)g2).fill(renderPolygon);
			    ((Graphics2D) g2).setStroke(savedStroke);
			   
			    g2.dispose();
				break;

			case 13019:

				// Here w is not padded, so the cross runs corner to corner.
				g.drawLine(0, 0, w - 1, w - 1);
				g.drawLine(0, w - 1, w - 1, 0);
				break;

			}

		}

	}

	private void applyRenderingHints(Graphics g) {
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_DITHERING,
				RenderingHints.VALUE_DITHER_ENABLE);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
				RenderingHints.VALUE_STROKE_PURE);

	}

	/**
	 * A right-pointing triangle inside a 2 px padding; for example, w=12 gives
	 * (2,2),(10,6),(2,10). Type 13013 fills it, and other types outline it.
	 */
	public void drawArrow(Graphics g) {

		int w = getWidth() > getHeight() ? getHeight() : getWidth();

		g.setColor(unSelectColor);
		g.fillRect(0, 0, w - 1, w - 1);
		if (state == true) {

			g.setColor(selectColor);

			int xc[];
			int ys[];
			int padding = 2;

			w = w - 2 * padding;
			xc = new int[3];

			xc[0] = padding;
			xc[1] = w + padding;
			xc[2] = padding;

			ys = new int[3];
			ys[0] = padding;
			ys[1] = w / 2 + padding;
			ys[2] = w + padding;

			if (nIndicatorType == 13013)
				g.fillPolygon(xc, ys, xc.length);
			else
				g.drawPolygon(xc, ys, xc.length);
		}

	}

	/**
	 * The superclass paints the background first. Type codes not listed draw nothing further.
	 */
	public void paintComponent(Graphics gpDraw) {
		super.paintComponent(gpDraw);
		gpDraw.setColor(unSelectColor);

		switch (nIndicatorType) {

		case 10001:
		case 13031:
			drawSquare(gpDraw);
			break;

		case 13010:
		case 13030:
			drawOval(gpDraw);
			break;

		case 13012:
			drawCircle(gpDraw);
			break;

		case 13013:
		case 13032:
			drawArrow(gpDraw);
			break;

		}
	}

}
