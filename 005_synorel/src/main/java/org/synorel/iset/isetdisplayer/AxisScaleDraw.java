package org.synorel.iset.isetdisplayer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.ScaleChoice;
import org.synorel.iset.instructionset.TextData;

/**
 * One choice of a rating scale ({@link ScaleChoiceItemDraw}): a tic across the scale line and
 * the choice's label next to it. The choice is a toggle; the scale draws the pointer or marker
 * of a selected choice itself.
 * <p>
 * Geometry is relative to the scale's own origin; {@link #translate(int, int)} sets the origin
 * (it replaces the previous one). The scale gives:
 * <ul>
 * <li>the tic end points ({@link #setTicPoints(Point, Point)});</li>
 * <li>the scale factor: the angle in degrees on round scales, the distance along the line on
 * straight ones ({@link #getAngle()} returns it);</li>
 * <li>the label reference point and a placement code ({@link #setLength(int)}) telling on which
 * side of the reference the label goes: 0 right, 1 below, 2 left, 3 above, 4 below right,
 * 5 below left, 6 above right, 7 above left; the label is centred on the reference along the
 * other axis;</li>
 * <li>an optional rotation of the label in degrees about the reference point
 * ({@link #setOffset(int)}), -90 for labels written upwards.</li>
 * </ul>
 * {@link #updateLabel()} works out the label box from these.
 */
class AxisScaleDraw extends ItemDraw implements GeneralShapeDraw, ToggleState {

	private ScaleChoice choice;
	private String label = "";
	private Font font = new Font("Arial", Font.PLAIN, 12);
	private Color color = Color.black;
	private int ticThickness = 1;

	private Point ticStart = new Point();
	private Point ticEnd = new Point();
	private Point labelReference = new Point();
	private float scaleFactor;
	private int placement = 1;
	private int rotation;

	/** Label box, unrotated, relative to the scale origin. */
	private Rectangle labelBox = new Rectangle();
	private int labelAscent;

	private Point origin = new Point(0, 0);
	private int id;
	private boolean state;

	AxisScaleDraw() {
		super();
	}

	/** Takes label text, font, colour and tic thickness from the choice. */
	void applyScaleChoice(ScaleChoice scaleChoice) {
		this.choice = scaleChoice;
		setInstruction(scaleChoice);
		StringBuilder sb = new StringBuilder();
		collectText(scaleChoice.getInstructionData(), sb);
		label = sb.toString().trim();
		if (scaleChoice.getFont() != null) {
			font = scaleChoice.getFont();
		}
		if (scaleChoice.getForeColor() != null) {
			color = scaleChoice.getForeColor();
		}
		ticThickness = Math.max(1, scaleChoice.getTicThickness());
	}

	private static void collectText(Vector data, StringBuilder sb) {
		if (data == null) {
			return;
		}
		for (Object o : data) {
			if (o instanceof TextData) {
				String s = ((TextData) o).getString();
				if (s != null) {
					sb.append(s);
				}
			} else if (o instanceof InstructionBase) {
				collectText(((InstructionBase) o).getInstructionData(), sb);
			}
		}
	}

	String getLabel() {
		return label;
	}

	void setScaleFactor(float factor) {
		this.scaleFactor = factor;
	}

	/** Angle in degrees of the choice on a round scale (the scale factor). */
	float getAngle() {
		return scaleFactor;
	}

	void setTicPoints(Point start, Point end) {
		this.ticStart = new Point(start);
		this.ticEnd = new Point(end);
	}

	Point getTicStart() {
		return new Point(ticStart);
	}

	Point getTicEnd() {
		return new Point(ticEnd);
	}

	void setLabelReference(Point reference) {
		this.labelReference = new Point(reference);
	}

	/** Placement code of the label, see the class comment. */
	void setLength(int placementCode) {
		this.placement = placementCode;
	}

	/** Rotation of the label in degrees about the reference point. */
	void setOffset(int degrees) {
		this.rotation = degrees;
	}

	/** Works out the label box from the text, the reference point and the placement code. */
	void updateLabel() {
		int w;
		int h;
		FontMetrics fm = getParentPane() == null ? null : getParentPane().getFontMetrics(font);
		if (fm != null) {
			w = fm.stringWidth(label);
			h = fm.getAscent() + fm.getDescent();
			labelAscent = fm.getAscent();
		} else {
			w = label.length() * font.getSize() / 2;
			h = font.getSize() + font.getSize() / 4;
			labelAscent = font.getSize();
		}
		int rx = labelReference.x;
		int ry = labelReference.y;
		int x;
		int y;
		switch (placement) {
		case 0: // right
			x = rx;
			y = ry - h / 2;
			break;
		case 2: // left
			x = rx - w;
			y = ry - h / 2;
			break;
		case 3: // above
			x = rx - w / 2;
			y = ry - h;
			break;
		case 4: // below right
			x = rx;
			y = ry;
			break;
		case 5: // below left
			x = rx - w;
			y = ry;
			break;
		case 6: // above right
			x = rx;
			y = ry - h;
			break;
		case 7: // above left
			x = rx - w;
			y = ry - h;
			break;
		default: // 1, below
			x = rx - w / 2;
			y = ry;
			break;
		}
		labelBox = new Rectangle(x, y, w, h);
	}

	/** Label box after rotation, relative to the scale origin. */
	private Rectangle rotatedLabelBox() {
		if (rotation == 0 || label.length() == 0) {
			return labelBox;
		}
		AffineTransform t = AffineTransform.getRotateInstance(Math.toRadians(rotation), labelReference.x,
				labelReference.y);
		return t.createTransformedShape(labelBox).getBounds();
	}

	// GeneralShapeDraw

	public Point getRelativeTopLeft() {
		int x = Math.min(ticStart.x, ticEnd.x);
		int y = Math.min(ticStart.y, ticEnd.y);
		if (label.length() > 0) {
			Rectangle r = rotatedLabelBox();
			x = Math.min(x, r.x);
			y = Math.min(y, r.y);
		}
		return new Point(x, y);
	}

	public Point getRelativeBottomRight() {
		int x = Math.max(ticStart.x, ticEnd.x);
		int y = Math.max(ticStart.y, ticEnd.y);
		if (label.length() > 0) {
			Rectangle r = rotatedLabelBox();
			x = Math.max(x, r.x + r.width);
			y = Math.max(y, r.y + r.height);
		}
		return new Point(x, y);
	}

	public void translate(int dx, int dy) {
		origin = new Point(dx, dy);
	}

	public void translate(Point p) {
		origin = (p == null) ? new Point(0, 0) : new Point(p);
	}

	public void drawShape(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(color);
		if (!ticStart.equals(ticEnd)) {
			Stroke old = g2.getStroke();
			g2.setStroke(new BasicStroke(ticThickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
			g2.drawLine(ticStart.x + origin.x, ticStart.y + origin.y, ticEnd.x + origin.x, ticEnd.y + origin.y);
			g2.setStroke(old);
		}
		if (label.length() > 0) {
			g2.setFont(font);
			if (rotation == 0) {
				g2.drawString(label, labelBox.x + origin.x, labelBox.y + origin.y + labelAscent);
			} else {
				AffineTransform saved = g2.getTransform();
				g2.rotate(Math.toRadians(rotation), labelReference.x + origin.x, labelReference.y + origin.y);
				g2.drawString(label, labelBox.x + origin.x, labelBox.y + origin.y + labelAscent);
				g2.setTransform(saved);
			}
		}
	}

	@Override
	public void draw(Graphics g) {
		drawShape(g);
	}

	@Override
	public int getDrawAreaWidth() {
		return getRelativeBottomRight().x - getRelativeTopLeft().x;
	}

	@Override
	public int getDrawAreaHeight() {
		return getRelativeBottomRight().y - getRelativeTopLeft().y;
	}

	@Override
	public void resetDrawArea() {
		state = false;
	}

	// ToggleState

	public void toggleState() {
		state = !state;
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** Spoken form of the choice: its label. */
	public String getVoiceText() {
		return label;
	}

	ScaleChoice getScaleChoice() {
		return choice;
	}
}
