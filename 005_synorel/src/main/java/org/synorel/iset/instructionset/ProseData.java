package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * A prose box adds only a paragraph-border flag to the InstructionBox layout and text settings.
 */
public class ProseData extends InstructionBox {
    
    //Members
    private boolean bhasBorder;
    
    /**
     * Constructs an InstructionBox representing a prose box.
     *
     * @param backColor - the background color of the background.
     * @param foreColor - the foreground color of the text in the question.
     * @param font - the font of the text in the question.
     * @param nLeftMargin - the offset from the left border.
     * @param nRightMargin - the offset from the right border.
     * @param nTopMargin - the offset from the top border.
     * @param nBottomMargin - the offset from the bottom border.
     * @param fLineSpacing - the space between lines.
     * @param fSpaceBefore - the space before text.
     * @param fSpaceAfter - the space after text.
     * @param fIndent - the indent size for the first line of a paragraph
     * @param isItalic - is this text italicized.
     * @param isUnderlined - is this text underlined.
     * @param isCentered - is this paragraph centered.
     * @param isJustified - is this paragraph justified.
     * @param fMinWidth - the minimum width of the text answer box
     * @param fMaxWidth - the maximum width of the text answer box
     * @param alignment - the alignment of the paragraph.  Alignment of a paragraph can only be 0 or 1 (left or center).
     * @param direction - the reading direction of the paragraph.  0: Left-To-Right, 1: Right-to-Left.
     * @param text - the text of the prose.
     * @param bhasBorder - does this InstructionBox have a border
     */
    public ProseData(int instructionId, Vector items,
                     Color backColor, Color foreColor, ItemFont font,
                     boolean bBold, int nLeftMargin, int nRightMargin, Color borderColor, int nTopMargin, int nBottomMargin,
                     float fLineSpacing, float fSpaceBefore, float fSpaceAfter, float fIndent,
                     boolean isItalic, boolean isUnderlined, boolean isCentered, boolean isJustified,
                     float fMinWidth, float fMaxWidth,
                     int alignment, int direction,
                     String text, boolean bhasBorder)
    {
        // The borderColor argument and the bhasBorder flag are independent; a border color may be
        // given while hasParagraphBorder() still returns false.
        super(instructionId, items, backColor, foreColor, font,
              bBold, nLeftMargin, nRightMargin, borderColor, nTopMargin, nBottomMargin,
              fLineSpacing, fSpaceBefore, fSpaceAfter, fIndent,
              isItalic, isUnderlined, isCentered, isJustified, fMinWidth, fMaxWidth,
              alignment, direction, text);
        this.bhasBorder = bhasBorder;
    }
    
    public boolean hasParagraphBorder(){
        return bhasBorder;
    }
    
    /**
     * Equality adds the border flag to whatever InstructionBox compares, so two prose boxes
     * differing only in bhasBorder are unequal.
     */
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof ProseData)) return false;
        if (!super.equals(o)) return false;

        final ProseData data = (ProseData) o;

        if (bhasBorder != data.bhasBorder) return false;

        return true;
    }

    /**
     * The hash combines the superclass hash with the border flag, which equals() compares.
     */
    public int hashCode()
    {
        return 31 * super.hashCode() + (bhasBorder ? 1 : 0);
    }
    
}
