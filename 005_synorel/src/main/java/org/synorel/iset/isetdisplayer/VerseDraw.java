/*
 * Lays out and paints one verse block: each line instruction becomes an indented, aligned line,
 * and an optional column of line numbers is drawn beside the lines. Two static values are shared
 * by every instance: the widest draw area seen and the total line count, which decides whether the
 * final line is numbered. draw reads the running line number from the superclass and writes it
 * back, so numbering carries on from one verse to the next.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.LineNumberData;

public class VerseDraw extends BoxDraw
{
    private LineNumberData lineNumberData;
    /**
     * -1 means this verse has no alignment of its own, and getDrawAreaAlignment then defers to the
     * parent draw area.
     */
    private int poemVerseAlignment;
    private int lineNumber;
    private static int totalVerseLines;
    private int lineStartNumber;
    private int lineNumberingInterval;
    /**
     * Set only in draw while numbering is on. It keeps its default of 0 when numbering was never
     * enabled, so lines start at the left margin.
     */
    private int lineNumberAreaWidth;
    private int lineNumberTextWidth;
    private String lineNumberHeading;
    private FontMetrics lineNumberFontMetrics;
    // widest draw area seen since the last resetVerse(), shared by all verses
    private static int maxDrawAreaWidth;
    
    public VerseDraw() {
        super();
        this.poemVerseAlignment = -1;
    }
    
    public VerseDraw(final int n) throws DisplayException {
        super(n);
        this.poemVerseAlignment = -1;
    }
    
    public void executeInstruction(final InstructionBase instruction) throws DisplayException {
        this.setInstruction(instruction);
        final Vector instructionData = instruction.getInstructionData();
        if (instructionData != null && instructionData.size() > 0) {
            this.executeSubInstructions(instructionData);
        }
    }
    
    /**
     * A line instruction starts a fresh line. A leading space of indent times unit width is
     * appended (indent 3 with unit width 8 gives 24), the children then fill the line, and the
     * alignment is set on the current line and on every object in the last-line array.
     */
    public void executeSubInstruction(final InstructionBase instruction) throws DisplayException {
        if (instruction.getInstructionTask() == PAINT_LINE) {
            this.setLastLineObject(null);
            final int lineIndent = ((InstructionBox)instruction).getLineIndent();
            final int unitWidth = this.getUnitWidth();
            this.appendComponent((InlineComponent)new InlineComponentSpace(lineIndent * unitWidth));
            final Vector instructionData = instruction.getInstructionData();
            this.executeSubInstructions(instructionData);
            this.getCurrentLine().setLineAlignment(((InstructionBox)instruction).getHorizontalAlignmentType());
            this.applyLineAlignment(this.getLastLineObjectArray(), ((InstructionBox)instruction).getHorizontalAlignmentType());
            this.getCurrentLine().setOmittedLine(((InstructionBox)instruction).isOmittedLine());
        }
        else {
            super.executeSubInstruction(instruction);
        }
    }
    
    /**
     * Adds the number column to the box width, keeps the largest result in the shared static and
     * returns that maximum. A verse 200 wide measured after one 240 wide therefore reports 240.
     */
    public int getDrawAreaWidth() {
        ItemDrawUtil.getMaxWidthOf(this.getDrawObjects());
        int n;
        if (this.lineNumberData != null) {
            n = super.getDrawAreaWidth() + this.getLineNumberAreaWidth();
        }
        else {
            n = super.getDrawAreaWidth();
        }
        if (n > VerseDraw.maxDrawAreaWidth) {
            VerseDraw.maxDrawAreaWidth = n;
        }
        return Math.max(n, VerseDraw.maxDrawAreaWidth);
    }
    
    /**
     * The background is filled before the border so the border stays on top. The start point is
     * shifted by margin and spacing for layout, and the saved values are restored at the end so
     * repeated draws start from the same place.
     */
    public void draw(final Graphics graphics) {
        if (!this.canDraw()) {
            return;
        }
        if (this.getInstruction() != null) {
            if (!this.isTransparent()) {
                this.fillBox((InstructionBox)this.getInstruction(), graphics);
            }
            if (!this.isDisableBorder()) {
                this.drawBorder((InstructionBox)this.getInstruction(), graphics);
            }
        }
        int x = this.getPtStartPoint().x;
        int y = this.getPtStartPoint().y;
        final int startX = x;
        final int startY = y;
        this.getPtStartPoint().x += this.getLeftMargin();
        this.getPtStartPoint().y += this.getTopSpacing();
        if (this.lineNumberData != null) {
            this.lineNumber = super.getPrevVerseLineNumber();
            this.lineStartNumber = this.lineNumberData.getLineStartNumber();
            this.lineNumberingInterval = this.lineNumberData.getLineNumberingInterval();
            this.lineNumberAreaWidth = this.getLineNumberAreaWidth();
        }
        // Taken from the shared maximum, so each verse aligns its lines within the widest verse's
        // width.
        final int contentWidth = this.getDrawAreaWidth() - this.getLeftMargin() - this.getRightMargin() - this.lineNumberAreaWidth;
        for (int i = 0; i < this.getDrawObjects().size(); ++i) {
            final ItemDraw itemDraw = (ItemDraw)this.getDrawObjects().elementAt(i);
            if (this.lineNumberData != null) {
                // Omitted lines and non-line items do not advance the counter and get no number.
                final boolean countedLine = itemDraw instanceof LineDraw && !((LineDraw)itemDraw).isOmittedLine();
                if (countedLine) {
                    ++this.lineNumber;
                }
                final String constructStringData = this.constructStringData(this.lineNumber);
                this.lineNumberHeading = this.lineNumberData.getLineNumberHeading();
                graphics.setColor(this.lineNumberData.getForeColor());
                graphics.setFont(this.lineNumberData.getFont());
                this.lineNumberFontMetrics = this.getParentPane().getFontMetrics(this.lineNumberData.getFont());
                this.lineNumberTextWidth = this.lineNumberFontMetrics.stringWidth(constructStringData);
                if (countedLine && (this.lineNumber - this.lineStartNumber) % this.lineNumberingInterval == 0) {
                    // The heading sits 4 pixels above the first numbered line. It is followed by
                    // the number text when numbering starts at 1 and stands alone otherwise, which
                    // matches how getLineNumberAreaWidth sizes the column.
                    if (this.lineNumber == this.lineStartNumber && this.lineNumberHeading != null) {
                        final String lineNumberText = constructStringData;
                        String s;
                        if (this.lineStartNumber == 1) {
                            s = this.lineNumberHeading + lineNumberText;
                        }
                        else {
                            s = this.lineNumberHeading;
                        }
                        graphics.drawString(s, this.getPtStartPoint().x, this.getPtStartPoint().y - 4);
                    }
                    // x and y are reused for the number position; the final restore uses the
                    // saved start values instead.
                    x = this.getPtStartPoint().x;
                    y = this.getPtStartPoint().y + this.lineNumberFontMetrics.getAscent();
                    // Left alignment keeps x at the column start. With an area of 50, text of 20
                    // and a gap of 4, centring shifts x by 13 and right alignment by 26, which
                    // leaves the gap before the lines.
                    switch (this.lineNumberData.getHorizontalAlignmentType()) {
                        case CENTER_ALIGN: {
                            x += (this.lineNumberAreaWidth - this.lineNumberTextWidth - this.getLineNumberGap()) / 2;
                            break;
                        }
                        case RIGHT_ALIGN: {
                            x += this.lineNumberAreaWidth - this.lineNumberTextWidth - this.getLineNumberGap();
                            break;
                        }
                    }
                    // The line whose number equals the shared total is numbered only when the data
                    // asks for last-line numbering.
                    if (this.lineNumber != VerseDraw.totalVerseLines) {
                        graphics.drawString(constructStringData, x, y);
                    }
                    else if (this.lineNumberData.isLastLineNumbered()) {
                        graphics.drawString(constructStringData, x, y);
                    }
                }
            }
            // Lines start after the wider of the column and the current number text, so an
            // oversized number pushes its line right instead of overlapping it.
            final int baseX = this.getPtStartPoint().x + Math.max(this.lineNumberAreaWidth, this.lineNumberTextWidth);
            final int drawAreaWidth = itemDraw.getDrawAreaWidth();
            final int drawAreaAlignment = itemDraw.getDrawAreaAlignment();
            int itemX = baseX;
            // Aligns the item within contentWidth: with content of 300 and an item of 200, a
            // centred item shifts by 50 and a right-aligned one by 100.
            if (drawAreaAlignment == CENTER_ALIGN) {
                itemX += (contentWidth - drawAreaWidth) / 2;
            }
            if (drawAreaAlignment == RIGHT_ALIGN) {
                itemX += contentWidth - drawAreaWidth;
            }
            itemDraw.setStartPoint(itemX, this.getPtStartPoint().y);
            itemDraw.draw(graphics);
            this.getPtStartPoint().y += itemDraw.getDrawAreaHeight();
        }
        // Hands the counter back so the next verse continues from this verse's last counted line.
        super.setPrevVerseLineNumber(this.lineNumber);
        this.getPtStartPoint().y = startY;
        this.getPtStartPoint().x = startX;
    }
    
    public String constructStringData(final int n) {
        return this.decorateLineNumber(String.valueOf(n));
    }
    
    public void setLineNumberData(final LineNumberData lineNumberData) {
        this.lineNumberData = lineNumberData;
    }
    
    /**
     * The gap is the point gap times the unit width, and never less than 2 while numbering is on.
     */
    int getLineNumberGap() {
        int n = 0;
        if (this.lineNumberData != null) {
            n = this.lineNumberData.getLineNumberPointGap() * this.getUnitWidth();
            if (n < 2) {
                n = 2;
            }
        }
        return n;
    }
    
    /**
     * When numbering starts at 1, the heading is drawn in front of the number, so both widths are
     * added. Otherwise only the wider of the two is reserved. The gap is added last.
     */
    int getLineNumberAreaWidth() {
        int n = 0;
        if (this.lineNumberData != null) {
            if (this.lineNumberData.getLineStartNumber() == 1) {
                n += this.getSampleNumberWidth() + this.getLineNumberHeadingWidth();
            }
            else {
                n += Math.max(this.getSampleNumberWidth(), this.getLineNumberHeadingWidth());
            }
            n += this.getLineNumberGap();
        }
        return n;
    }
    
    /**
     * Measures a decorated three-digit sample such as "[000]", so the column width does not depend
     * on the current number.
     */
    int getSampleNumberWidth() {
        int stringWidth = 0;
        if (this.lineNumberData != null) {
            final FontMetrics fontMetrics = this.getParentPane().getFontMetrics(this.lineNumberData.getFont());
            stringWidth = fontMetrics.stringWidth(this.decorateLineNumber("000"));
        }
        return stringWidth;
    }
    
    int getLineNumberHeadingWidth() {
        int stringWidth = 0;
        if (this.lineNumberData != null) {
            final String lineNumberHeading = this.lineNumberData.getLineNumberHeading();
            if (lineNumberHeading != null) {
                stringWidth = this.getParentPane().getFontMetrics(this.lineNumberData.getFont()).stringWidth(lineNumberHeading);
            }
        }
        return stringWidth;
    }
    
    /**
     * Bracket types other than square, curly or round, or no numbering data at all, leave the text
     * unchanged.
     */
    String decorateLineNumber(String string) {
        if (this.lineNumberData != null) {
            switch (this.lineNumberData.getLineNumberBracketType()) {
                case SQUARE: {
                    string = '[' + string + ']';
                    break;
                }
                case CURLY: {
                    string = '{' + string + '}';
                    break;
                }
                case ARC: {
                    string = '(' + string + ')';
                    break;
                }
            }
        }
        return string;
    }
    
    public int getDrawAreaAlignment() {
        if (this.poemVerseAlignment != -1) {
            return this.poemVerseAlignment;
        }
        return this.getParentDrawArea().getDrawAreaAlignment();
    }
    
    public void setPoemVerseAlignment(final int poemVerseAlignment) {
        this.poemVerseAlignment = poemVerseAlignment;
    }
    
    /**
     * Stored in a static field, so the count applies to every instance and not only to this one.
     */
    public void setTotalVerseLines(final int totalVerseLines) {
        VerseDraw.totalVerseLines = totalVerseLines;
    }
    
    /**
     * Call this before measuring a new set of verses, or widths from earlier verses carry over
     * into the shared maximum.
     */
    public static void resetVerse() {
        VerseDraw.maxDrawAreaWidth = 0;
    }
    
    private void applyLineAlignment(final ArrayList<LineDraw> list, final int lineAlignment) {
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                list.get(i).setLineAlignment(lineAlignment);
            }
        }
    }
}
