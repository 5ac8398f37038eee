/*
 * Builds and paints the marker text for one list item. formatLabel turns an ordinal into decimal,
 * letter or Roman-numeral text, or picks a fixed arrow or dash glyph, and then adds an optional
 * suffix. It also sets maxText, a sample label used for sizing. draw paints the text with its top
 * edge at the start point, and the size getters measure through the component's font metrics. So
 * setType must come before formatLabel, the component and font must be set before any getter, and
 * the arrow and dash cases also read the current font's size.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JComponent;

import org.synorel.ibt.delivery.common.font.FontLoader;

class OrderLabelShape implements BulletShape
{
    private int shapeType;
    private String text;
    private Font font;
    private Point startPoint;
    private Color color;
    private JComponent component;
    private static final int[] romanValues;
    private static final String[] romanSymbols;
    /**
     * Sample label measured by getMaxWidth. Each format sets it to a fixed representative string
     * such as "99" or "VIII" and then adds the same suffix as the text, so labels of one type can
     * reserve one width.
     */
    private String maxText;
    
    OrderLabelShape() {
        super();
        this.startPoint = new Point();
        this.maxText = "";
    }
    
    public void setFont(final Font font) {
        this.font = font;
    }
    
    public void setComponent(final JComponent component) {
        this.component = component;
    }
    
    public void setStartPoint(final int x, final int y) {
        this.startPoint.x = x;
        this.startPoint.y = y;
    }
    
    public void setColor(final Color color) {
        this.color = color;
    }
    
    public void setType(final int shapeType) {
        this.shapeType = shapeType;
    }
    
    public void draw(final Graphics graphics) {
        final int x = this.startPoint.x;
        final int y = this.startPoint.y;
        graphics.setFont(this.font);
        graphics.getFontMetrics();
        graphics.setColor(this.color);
        if (this.text != null) {
            // The start point is the label's top edge, and adding the ascent moves down to the
            // baseline that drawString expects. Nothing is painted until formatLabel has set text.
            graphics.drawString(this.text, x, y + this.getAscent());
        }
    }
    
    public int getWidth() {
        final FontMetrics fontMetrics = this.component.getFontMetrics(this.font);
        if (this.text != null) {
            return fontMetrics.stringWidth(this.text);
        }
        return 0;
    }
    
    public int getMaxWidth() {
        final FontMetrics fontMetrics = this.component.getFontMetrics(this.font);
        if (this.maxText != null) {
            return fontMetrics.stringWidth(this.maxText);
        }
        return 0;
    }
    
    public int getHeight() {
        final FontMetrics fontMetrics = this.component.getFontMetrics(this.font);
        return fontMetrics.getAscent() + fontMetrics.getDescent();
    }
    
    public int getAscent() {
        final FontMetrics fontMetrics = this.component.getFontMetrics(this.font);
        return fontMetrics.getAscent();
    }
    
    public int getDescent() {
        final FontMetrics fontMetrics = this.component.getFontMetrics(this.font);
        return fontMetrics.getDescent();
    }
    
    /**
     * n is the ordinal, n2 picks the suffix style and b chooses upper case for letters and Roman
     * numerals. For letters, type 13026 with n 3 and b true gives 65 + 3 - 1 = 68, which is 'C'.
     */
    public void formatLabel(int n, final int n2, final boolean b) {
        boolean b2 = true;
        final int shapeType = this.shapeType;
        switch (shapeType) {
            case 5: {
                this.text = String.valueOf(n);
                this.maxText = "99";
                break;
            }
            default: {
                switch (shapeType) {
                    case 13026: {
                        if (b) {
                            this.text = String.valueOf((char)(65 + n - 1));
                            this.maxText = "A";
                            break;
                        }
                        this.text = String.valueOf((char)(97 + n - 1));
                        this.maxText = "a";
                        break;
                    }
                    default: {
                        switch (shapeType) {
                            case 13013: {
                                b2 = false;
                                // Replaces the font while keeping its current size, so later
                                // measuring and drawing use this face. Setting b2 to false keeps
                                // arrow and dash markers free of any suffix.
                                this.font = FontLoader.getFont("Arial Bold", 1, this.font.getSize());
                                this.text = String.copyValueOf(new char[] { '\u2192' });
                                this.maxText = this.text;
                                break;
                            }
                            case 13014: {
                                b2 = false;
                                this.font = FontLoader.getFont("Arial", 0, this.font.getSize());
                                this.text = String.copyValueOf(new char[] { '\u2014' });
                                this.maxText = this.text;
                                break;
                            }
                            case 13027: {
                                this.text = "";
                                this.maxText = "VIII";
                                // greedy conversion to roman numerals
                                for (int i = 0; i < OrderLabelShape.romanValues.length; ++i) {
                                    // Greedy subtraction from the largest value: n 14 takes X,
                                    // leaving 4, then skips IX and V and takes IV, giving XIV. An
                                    // n of 0 or less leaves the text empty.
                                    while (n >= OrderLabelShape.romanValues[i]) {
                                        this.text = this.text + OrderLabelShape.romanSymbols[i];
                                        n -= OrderLabelShape.romanValues[i];
                                    }
                                }
                                if (!b) {
                                    this.text = this.text.toLowerCase();
                                    this.maxText = "viii";
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
        // 10003 appends ')', 10005 wraps the text in parentheses and 13028 appends '.'. Any other
        // n2 leaves the text unchanged. Type 5 with n 7 and 10005 gives "(7)" and a maxText of
        // "(99)".
        if (b2) {
            switch (n2) {
                case 10003: {
                    this.text = this.text + ')';
                    this.maxText = this.maxText + ")";
                    break;
                }
                case 10005: {
                    this.text = '(' + this.text + ')';
                    this.maxText = "(" + this.maxText + ")";
                    break;
                }
                case 13028: {
                    this.text = this.text + '.';
                    this.maxText = this.maxText + ".";
                    break;
                }
            }
        }
    }
    
    static {
        // Paired tables with each symbol at the same index as its value, kept in descending order,
        // which the greedy loop in formatLabel relies on.
        romanValues = new int[] { 10, 9, 5, 4, 1 };
        romanSymbols = new String[] { "X", "IX", "V", "IV", "I" };
    }
}
