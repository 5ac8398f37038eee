/*
 * Draws a timer box with a black label band on top and a white framed band below that holds the
 * elapsed time. The size methods take the width from the widest label text or a fixed time
 * template. They take the height from the two bands plus padding. draw lays out the bands with the
 * same terms, so the painted area matches the reported size. Callers set the texts, the elapsed
 * seconds and the two visibility flags before draw. Both bands are always painted, but neither
 * label nor time text appears unless showTime is true.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.border.LineBorder;

import org.synorel.ibt.delivery.common.font.FontLoader;
import org.synorel.util.statistics.TimeElapsed;

class ElapsedTimeDraw extends BoxDraw {

    private final Font labelFont = FontLoader.getFont("Arial", Font.BOLD, 15);

    private String altText;

    private String text;

    private int elapsedSeconds;

    private boolean showText = true;

    private boolean showTime;

    private final LineBorder frameBorder = new LineBorder(Color.black, 2);

    /**
     * Constructor.
     */
    public ElapsedTimeDraw() {
        super();
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAltText(String text) {
        this.altText = text;
    }

    /**
     * Measures with labelFont and takes the wider of text and altText (0 when both are null), plus
     * one unit width on each side.
     */
    private int getTextWidth() {
        int width = 0;
        FontMetrics fm = getParentPane().getFontMetrics(labelFont);
        if (text != null) {
            width = Math.max(width, fm.stringWidth(text));
        }

        if (altText != null) {
            width = Math.max(width, fm.stringWidth(altText));
        }

        return width + getUnitWidth() * 2;
    }

    private int getTopHeight() {
        int height = 0;
        height += getUnitPointHeight() * 2;
        height += getParentPane().getFontMetrics(labelFont).getHeight();

        return height;
    }

    private int getTimeWidth() {
        int width = 0;
        FontMetrics fm = getParentPane().getFontMetrics(labelFont);
        // Width is reserved for a fixed template rather than measured from the current time
        // string, so the box does not change size as the time advances.
        width += fm.stringWidth("XX : XX : XX");
        width += getUnitWidth() * 2;

        return width;
    }

    private int getBottomHeight() {
        int height = 0;
        height += getUnitPointHeight() * 2;
        height += getParentPane().getFontMetrics(labelFont).getHeight();

        return height;
    }

    private int getPadding() {
        return 2;
    }

	/*
     * (non-Javadoc)
	 * 
	 * @see org.synorel.iset.isetdisplayer.BoxDraw#getDrawAreaWidth()
	 */
    public int getDrawAreaWidth() {
        // E.g. getTextWidth 80 and getTimeWidth 90 give 90 + 2 * 2 = 94.
        return Math.max(getTextWidth(), getTimeWidth()) + getPadding() * 2;
    }

	/*
     * (non-Javadoc)
	 * 
	 * @see org.synorel.iset.isetdisplayer.BoxDraw#getDrawAreaHeight()
	 */
    public int getDrawAreaHeight() {
        // The sum matches draw: one unit line height of top offset, the top band of topHeight plus
        // one padding, and the bottom band of bottomHeight plus two paddings.
        int height = 0;
        height += getTopHeight();
        height += getBottomHeight();
        height += getPadding() * 3; // one in between, 2 around
        height += getUnitLineHeight();
        return height;
    }

    public void setElapsedSeconds(int elapsedSeconds) {
        this.elapsedSeconds = elapsedSeconds;
    }

	/*
     * (non-Javadoc)
	 * 
	 * @see org.synorel.iset.isetdisplayer.ItemDraw#draw(java.awt.Graphics)
	 */
    public void draw(Graphics g) {
        int drawStartX = this.getPtStartPoint().x;
        int drawStartY = this.getPtStartPoint().y;
        // The first unit line height above the top band is left empty, matching the term added in
        // getDrawAreaHeight.
        drawStartY += getUnitLineHeight();

        int backDrawWidth = getDrawAreaWidth();

        FontMetrics fm = getParentPane().getFontMetrics(labelFont);
        g.setFont(labelFont);
        g.setColor(Color.black);

        g.fillRect(drawStartX, drawStartY, getDrawAreaWidth(), getTopHeight()
                + getPadding());
        g.setColor(Color.white);
        // The label appears only when showTime is true. text is used when showText is set and text
        // is non-null; otherwise altText is used if present. The label is centred in the full
        // width: a width of 120 and a text of 80 start 20 in.
        if (this.isShowText() && text != null && this.isShowTime()) {
            int textWidth = fm.stringWidth(text);
            int textStartX = drawStartX + ((backDrawWidth - textWidth) / 2);
            g.drawString(text, textStartX, drawStartY + getUnitPointHeight()
                    + fm.getAscent());
        } else {
            if (altText != null && this.isShowTime()) {
                int textWidth = fm.stringWidth(altText);
                int textStartX = drawStartX + ((backDrawWidth - textWidth) / 2);
                g.drawString(altText, textStartX, drawStartY
                        + getUnitPointHeight() + fm.getAscent());
            }
        }
        // Moves below the top band and its one padding.
        drawStartY += getTopHeight() + getPadding();

        g.setColor(Color.white);
        g.fillRect(drawStartX, drawStartY, getDrawAreaWidth(),
                getBottomHeight() + getPadding() * 2);

        // The 2-pixel black frame is painted over the edge of the white band just filled.
        frameBorder.paintBorder(getParentPane(), g, drawStartX, drawStartY,
                getDrawAreaWidth(), getBottomHeight() + getPadding() * 2);

        if (this.isShowTime()) {
            g.setColor(Color.black);
            g.setFont(labelFont.deriveFont(Font.PLAIN));
            // Elapsed seconds are converted to milliseconds for the formatter.
            String timeStr = TimeElapsed.getTimeForDisplay(
                    elapsedSeconds * 1000, true);
            int timeStrWidth = fm.stringWidth(timeStr);
            int strStartX = drawStartX + ((backDrawWidth - timeStrWidth) / 2);
            g.drawString(timeStr, strStartX, drawStartY + getUnitPointHeight()
                    + fm.getAscent());
        }
    }

    private boolean isShowText() {
        return showText;
    }

    void setShowText(boolean showText) {
        this.showText = showText;
    }

    private boolean isShowTime() {
        return showTime;
    }

    void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }
}
