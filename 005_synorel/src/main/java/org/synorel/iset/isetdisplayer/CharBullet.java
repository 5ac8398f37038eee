package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A list bullet drawn as text: the item number as digits (type 5), letters (13026 alphabetic) or
 * roman numerals (13027), or an arrow character (13013), with the list's punctuation around the
 * number. The component is only used to measure the font.
 * <p>
 * Punctuation types: 10001 "[1]", 10002 "{1}", 10003 "1)", 10005 "(1)", 10004 none, 13028 and
 * any other value "1.". The arrow bullet takes no punctuation.
 */
class CharBullet implements BulletShape {

	static final int NUMERIC = 5;
	static final int ARROW = 13013;
	static final int ALPHABETIC = 13026;
	static final int ROMAN = 13027;

	private static final String ARROW_CHAR = "\u2192";

	private Color color = Color.black;
	private Font font = new Font("Arial", Font.PLAIN, 12);
	private JComponent component;
	private int type = NUMERIC;
	private String label = "";
	private String widestLabel = "";
	private int x;
	private int y;

	public void setColor(Color color) {
		if (color != null) {
			this.color = color;
		}
	}

	public void setFont(Font font) {
		if (font != null) {
			this.font = font;
		}
	}

	public void setComponent(JComponent component) {
		this.component = component;
	}

	public void setType(int type) {
		this.type = type;
	}

	String getLabel() {
		return label;
	}

	/**
	 * Builds the label of item {@code counter} (1 based) and a wide sample label of the same
	 * style, used for {@link #getMaxWidth()} so bullets of one list line up.
	 */
	public void formatLabel(int counter, int punctuationType, boolean upperCase) {
		if (type == ARROW) {
			label = ARROW_CHAR;
			widestLabel = ARROW_CHAR;
			return;
		}
		label = punctuate(number(counter, upperCase), punctuationType);
		String sample;
		switch (type) {
		case ALPHABETIC:
			sample = upperCase ? "W" : "w";
			break;
		case ROMAN:
			sample = upperCase ? "VIII" : "viii";
			break;
		default:
			sample = counter < 10 ? "0" : "00";
		}
		widestLabel = punctuate(sample, punctuationType);
	}

	private String number(int n, boolean upperCase) {
		String s;
		switch (type) {
		case ALPHABETIC:
			s = toLetters(n);
			break;
		case ROMAN:
			s = toRoman(n);
			break;
		default:
			return String.valueOf(n);
		}
		return upperCase ? s.toUpperCase() : s;
	}

	/** 1 -> a, 26 -> z, 27 -> aa. */
	static String toLetters(int n) {
		if (n <= 0) {
			return String.valueOf(n);
		}
		StringBuilder sb = new StringBuilder();
		while (n > 0) {
			n--;
			sb.insert(0, (char) ('a' + n % 26));
			n /= 26;
		}
		return sb.toString();
	}

	/** 1 -> i, 4 -> iv, 1990 -> mcmxc; numbers outside 1..3999 stay digits. */
	static String toRoman(int n) {
		if (n <= 0 || n >= 4000) {
			return String.valueOf(n);
		}
		int[] values = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
		String[] symbols = { "m", "cm", "d", "cd", "c", "xc", "l", "xl", "x", "ix", "v", "iv", "i" };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			while (n >= values[i]) {
				sb.append(symbols[i]);
				n -= values[i];
			}
		}
		return sb.toString();
	}

	static String punctuate(String s, int punctuationType) {
		switch (punctuationType) {
		case 10001:
			return "[" + s + "]";
		case 10002:
			return "{" + s + "}";
		case 10003:
			return s + ")";
		case 10005:
			return "(" + s + ")";
		case 10004:
			return s;
		default:
			return s + ".";
		}
	}

	private FontMetrics metrics() {
		return component == null ? null : component.getFontMetrics(font);
	}

	public int getWidth() {
		FontMetrics fm = metrics();
		return fm == null ? label.length() * font.getSize() / 2 : fm.stringWidth(label);
	}

	public int getMaxWidth() {
		FontMetrics fm = metrics();
		int w = fm == null ? widestLabel.length() * font.getSize() / 2 : fm.stringWidth(widestLabel);
		return Math.max(w, getWidth());
	}

	public int getHeight() {
		return getAscent() + getDescent();
	}

	public int getAscent() {
		FontMetrics fm = metrics();
		return fm == null ? font.getSize() : fm.getAscent();
	}

	public int getDescent() {
		FontMetrics fm = metrics();
		return fm == null ? font.getSize() / 4 : fm.getDescent();
	}

	/** Top left corner of the label. */
	public void setStartPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void draw(Graphics g) {
		g.setColor(color);
		g.setFont(font);
		g.drawString(label, x, y + getAscent());
	}
}
