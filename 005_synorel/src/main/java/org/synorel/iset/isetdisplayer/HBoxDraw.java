package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;

import org.synorel.iset.instructionset.DisplayConstants;
import org.synorel.iset.instructionset.InstructionBox;

/**
 * This class implements the drawing of an HBox object.
 */
public class HBoxDraw extends BoxDraw implements DisplayConstants {

    /**
     * default constructor
     */
    public HBoxDraw() {
        super();
    }

    /**
     * constructor with item number
     * @param itemNumber item number 
     * @throws DisplayException when call super class constructor
     */
    public HBoxDraw(int itemNumber) throws DisplayException {
        super(itemNumber);
    }

    /**
     *
     * @param g Graphics
     */
    public void draw(Graphics g) {

        if (!canDraw()) {
            return;
        }

        // draw the boundary
        if (getInstruction() != null) {
            // fillBox only if Item needs to be not Transparent
            if (!this.isTransparent()) {
                fillBox((InstructionBox) getInstruction(), g);
            }
           // if border is NOT disabled, then draw it
            if (!this.isDisableBorder()) {      
                drawBorder((InstructionBox) getInstruction(), g);
            }
        }
        // remember the start point

        int nStartX = getPtStartPoint().x;
        // The start point is shared state mutated while laying out children, so its original x and
        // y are saved here and restored after the loop; without the restore each repaint would
        // drift right and down by the margins and child widths.
        int nStartY = getPtStartPoint().y;

        // initialize the start point

        getPtStartPoint().x += getLeftMargin();
        getPtStartPoint().y += getTopSpacing();

        // adjust the start point according to alignment
        int nWidthWithoutMargins = getDrawAreaWidth() - getLeftMargin() - getRightMargin();
        int nWidth;
        int nStartXWidthWithMargin;
        int nAlignment;     
        // Children are laid out left to right; each one's x starts where the previous child's
        // width and leading space ended.
        for (int i = 0; i < getDrawObjects().size(); i++) {          
            ItemDraw pd = (ItemDraw) getDrawObjects().elementAt(i);

            nStartXWidthWithMargin = getPtStartPoint().x;
            nWidth = pd.getDrawAreaWidth(); //component width
            nAlignment = pd.getDrawAreaAlignment();

            // Only center and right alignment codes shift a child; any other code leaves it at the
            // running x.
            if (isEnableAlignment()) {
                // center alignment
                if (nAlignment == CENTER_ALIGN) {
                    nStartXWidthWithMargin += (nWidthWithoutMargins - nWidth) / 2;
                }

                // right alignment
                if (nAlignment == RIGHT_ALIGN) {
                    nStartXWidthWithMargin += nWidthWithoutMargins - nWidth;
                }
            }

            pd.setStartPoint(nStartXWidthWithMargin, getPtStartPoint().y);
            // Check whether to draw the Object in center of the specified source area
            if (pd.isOrderMatchImage()) {
                // A child matched to an image keeps its source image position instead of the
                // computed flow position, but the running x still advances by its width.
                pd.setStartPoint(pd.getSourceImagePoints());
            }
            pd.draw(g);
            
            // set the start point of X
            getPtStartPoint().x += pd.getDrawAreaWidth();

            // adjust for adding space at the start

            if (getLeadingSpaces() != null) {
                // Leading spaces are optional and may be shorter than the child list; children
                // past its end get no extra gap.
                if (i < getLeadingSpaces().length) {
                    getPtStartPoint().x += getLeadingSpaces()[i];
                }
            }
        }

        //set the start point back to orginial x y
        getPtStartPoint().y = nStartY;
        getPtStartPoint().x = nStartX;
    }
}
