package org.synorel.iset.isetdisplayer;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.TextData;

/**
 * Draws special text. It draws string passed.
 *
 */
public class SpecialTextDraw extends ItemDraw {
    /** vertical offset of the superscript/subscript text */
    private int offset;

    /** width of the superscript/subscript text */
    private int textWidth;

    /** height of superscript/subscript font ascent */
    private int fontAscent;

    /** height of superscript/subscript font descent */
    private int fontDescent;

    /** instruction data */
    private TextData textData;

    /** reduced font used for the superscript/subscript text */
    private Font font;

    /**
      * Either 0 for subscript or 1 for superscript.
      */
    private int mode = 0;

    public void executeInstruction(InstructionBase instruction)
        throws DisplayException {
        FontMetrics metrics;
        FontMetrics subfont;

        // get instruction.
        int task = instruction.getInstructionTask();

        switch (task) {
        case PAINT_SUBSCRIPT:

            /*
             * If the statement in this branch is true then we know that it is a
             * subscript.
             */
            setInstruction(instruction);
            textData = (TextData) instruction;
            mode = 0;
            metrics = this.getParentPane().getFontMetrics(textData.getFont());
            // The reduced font is 73% of the base size, never below 8 points; a 20 point font
            // gives 14.6, a 10 point font gives 8.
            this.font = textData.getFont().deriveFont(Math.max(
                        textData.getFont().getSize() * 0.73F, 8.0F));
            subfont = this.getParentPane().getFontMetrics(font);
            // The subscript drop is a quarter of the base ascent, using integer math; for example
            // an ascent of 16 gives 4.
            offset = metrics.getAscent() * 25 / 100;
            fontAscent = subfont.getAscent();
            fontDescent = subfont.getDescent();
            textWidth = subfont.stringWidth(textData.getString());

            break;

        case PAINT_SUPERSCRIPT:

            /*
             * If the statement in this branch is true then we know that it is a
             * superscript.
             */
            setInstruction(instruction);
            textData = (TextData) instruction;
            mode = 1;
            metrics = this.getParentPane().getFontMetrics(textData.getFont());
            this.font = textData.getFont().deriveFont(Math.max(
                        textData.getFont().getSize() * 0.73F, 8.0F));
            subfont = this.getParentPane().getFontMetrics(font);
            // The superscript raise is 45% of the base ascent; an ascent of 16 gives 7. Leading is
            // added to the descent only here.
            offset = metrics.getAscent() * 45 / 100;
            fontAscent = subfont.getAscent();
            fontDescent = subfont.getDescent() + subfont.getLeading();
            textWidth = subfont.stringWidth(textData.getString());

            break;
        }

        // Children are built after the text fields are set, because addChildren reads textData.
        addChildren();
    }

    public int getDrawAreaWidth() {
        return textWidth + ItemDrawUtil.getTotalWidthOf(getDrawObjects());
    }

    public void draw(Graphics g) {
        // get the starting x, y
        int x = getPtStartPoint().x;
        int y = getPtStartPoint().y;
        g.setFont(font);

        if (isInvertColor()) {
            g.setColor(textData.getBackColor());
        } else {
            g.setColor(textData.getForeColor());
        }

        // Underlines use the full-size font's ascent and span from x minus textWidth to x plus
        // textWidth.
        if (textData.isUnderline() && mode == 1) {
        //underlined superscript
        	FontMetrics metrics = this.getParentPane()
                                      .getFontMetrics(textData.getFont());
            g.drawLine(x - textWidth, y + metrics.getAscent() + offset,
                x + textWidth, y + metrics.getAscent() + offset);
        } else if (textData.isUnderline() && mode == 0) {
        //underlined subscript
        	FontMetrics metrics = this.getParentPane()
                                      .getFontMetrics(textData.getFont());
            g.drawLine(x - textWidth, y + metrics.getAscent() - offset,
                x + textWidth, y + metrics.getAscent() - offset);
        }

        // The baseline is the item's ascent below y, shifted down by the offset for subscript and
        // up for superscript.
        switch (mode) {
        case 0:
            //mode is subscript
        	g.drawString(textData.getString(), x,
                y + getAscent() + offset);

            break;

        case 1:
            //mode is superscript
        	g.drawString(textData.getString(), x, y + getAscent() - offset);

            break;
        }

        // Children start right after this text's width.
        drawChildren(g, x + textWidth, y);
    }


    public String getVoiceText() {
        return textData.getString();
    }

    /**
     * adds the child instructions under an instruction
     * @param child ChildInstruction under an instruction
     * @throws DisplayException if display exception occurs
     */
    protected void addChild(InstructionBase child)
        throws DisplayException {
        ItemDraw item = constructDrawObject(child);

        if (item != null) {
            getDrawObjects().add(item);
        }
    }

    /**
     * adds the children of an instruction into text data.
     * @throws DisplayException if DisplayException occurs
     */
    protected void addChildren() throws DisplayException {
        Vector children = textData.getInstructionData();

        // An instruction with no children adds no draw objects.
        if ((children == null) || (children.size() == 0)) {
            return;
        }

        for (int i = 0; i < children.size(); i++) {
            addChild((InstructionBase) children.get(i));
        }
    }

    /**
     * Draws the children of the text instruction.
     * @param g graphics
     * @param x x draw co-ordinate
     * @param y y draw co-ordinate
     */
    private void drawChildren(Graphics g, int x, int y) {
        ItemDraw item = null;

        // loop through all the children
        for (int i = 0; i < getDrawObjects().size(); i++) {
            // get item at position i
            item = (ItemDraw) getDrawObjects().get(i);

            // draw the item
            item.setStartPoint(x, y + getAscent() - item.getAscent());
            item.draw(g);

            // increase the x draw point with the draw width of the item
            x += item.getDrawAreaWidth();
        }
    }

    public int getDrawAreaHeight() {
        return getAscent() + getDescent();
    }

    public int getAscent() {
        int textAscent = 0;

        if (mode == 1) {
        	//if in superscript mode
        	textAscent = fontAscent + offset;
        } else {
        	//it is subscript mode
            textAscent = (fontAscent - offset) > 0 ? (fontAscent - offset) : 0;
        }

        return Math.max(ItemDrawUtil.getMaxAscentOf(getDrawObjects()),
            textAscent);
    }

    public int getDescent() {
        int textDescent = 0;

        if (mode == 1) {
            //if it is superscript mode
        	textDescent = ((fontDescent - offset) > 0)
                ? (fontDescent - offset) : 0;
        } else {
        	//if it is subscript mode
            textDescent = fontDescent + offset;
        }

        // The height covers the taller of this text and its children, both above and below the
        // baseline.
        return Math.max(ItemDrawUtil.getMaxDescentOf(getDrawObjects()),
            textDescent);
    }
}
