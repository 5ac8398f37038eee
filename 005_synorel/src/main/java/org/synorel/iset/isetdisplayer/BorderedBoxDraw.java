/*
 * Paints an instruction box's background and border, and turns the box's sub-instructions into
 * child draw objects, including nested boxes of the same class. executeSubInstruction puts the
 * children into getDrawObjects(). draw lets the superclass paint them and then lays the border
 * over the result. getEventSequencer walks the same child list to build the event order. drawBox
 * and drawBorder pick their rectangle the same way, so a sub pane sized to its content is filled
 * and framed over the same area.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.util.Iterator;

import javax.swing.border.Border;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.SubPane;

/**
 * Box draw that paints its border and may contain nested bordered boxes.
 */

class BorderedBoxDraw extends BoxDrawEx {

    BorderedBoxDraw(int availableWidth) throws DisplayException {
        super(availableWidth);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.BoxDraw#drawBorder(org.synorel.iset.instructionset.InstructionBox,
     *      java.awt.Graphics)
     */
    public void drawBorder(InstructionBox instruction, Graphics gp) {
        if (instruction == null) {
            return;
        }
        // sorry about the hack, is there a better way?
        Rectangle innerRect;
        // A SubPane that sizes to its content is framed around its content bounds. Every other
        // box, and a SubPane that does not size to content, uses the inner bounds.
        if (instruction instanceof SubPane) {
            if (((SubPane) instruction).isSizeToContent())
                innerRect = this.getSizeToContentBounds();
            else
                innerRect = this.getInnerBounds();
        } else {
            innerRect = this.getInnerBounds();
        }
        // The factory can return null; then no border is painted, but the foreground color is
        // still set below.
        Border newBorder = BorderFactory.buildBorder(instruction,
                getUnitWidth());
        if (newBorder != null) {
            newBorder.paintBorder(getParentPane(), gp, innerRect.x,
                    innerRect.y, innerRect.width,
                    innerRect.height);
        }
        // Leaves the graphics context in the instruction's foreground color for whatever is drawn
        // next with it.
        gp.setColor(instruction.getForeColor());
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.ItemDraw#getEventSequencer()
     */
    public ChildSequence getEventSequencer() {
        // Builds the order depth first: this box is added before any child, and each child adds
        // its own sequencer in draw-object order, so nested boxes expand in place.
        EventSequencer seList = new EventSequencer(this.getEventOrderNo());
        Iterator iter = this.getDrawObjects().iterator();

        // add this box to the sequence list first
        seList.addToSequenceList(this);
        // add box content to sequence list.
        while (iter.hasNext()) {
            // get each item draw
            ItemDraw itemDraw = (ItemDraw) iter.next();
            // get its event sequencer
            ChildSequence cSeq = itemDraw.getEventSequencer();
            // add to its list
            seList.addToSequenceList(cSeq);
        }
        // done
        return seList;
    }

    public void drawBox(InstructionBox instruction, Graphics gp) {
        if (instruction == null) {
            return;
        }

        // A box without a background color is left unfilled; drawBorder can still paint its
        // border.
        if (instruction.getBackColor() == null) {
            return;
        }

        Rectangle innerRect;
        if (instruction instanceof SubPane) {
            if (((SubPane) instruction).isSizeToContent())
                innerRect = this.getSizeToContentBounds();
            else
                innerRect = this.getInnerBounds();
        } else {
            innerRect = this.getInnerBounds();
        }
        gp.setColor(instruction.getBackColor());
        RectangularShape boxShape = innerRect;
        // Square borders fill innerRect as it is. For ROUND_BORDER the shape below is inset by
        // half the border width, and bw % 2 takes one more pixel off odd widths. With a rectangle
        // at x 10, width 100 and bw 3, the rounded shape starts at 11 and is 96 wide. Its corner
        // arcs are twice the unit width.
        int bw = instruction.getBorderWidth();
        int addW = bw % 2;
        // rounded rectangle border type
        if (instruction.getBorderType() == ROUND_BORDER) {
            boxShape = new RoundRectangle2D.Float(innerRect.x + bw / 2,
                    innerRect.y + bw / 2, innerRect.width - bw - addW,
                    innerRect.height - bw - addW, getUnitWidth() * 2,
                    getUnitWidth() * 2);
        }

        ((Graphics2D) gp).fill(boxShape);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.BoxDraw#draw(java.awt.Graphics)
     */
    public void draw(Graphics gp) {
        // Children are painted first, so the border drawn after them stays on top.
        super.draw(gp);
        if (canDraw()) {
            drawBorder((InstructionBox) getInstruction(), gp);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.iset.isetdisplayer.BoxDraw#executeSubInstruction(org.synorel.iset.instructionset.InstructionBase)
     */
    public void executeSubInstruction(InstructionBase subIns)
            throws DisplayException {
        ItemDraw itemDraw = null;

        switch (subIns.getInstructionTask()) {

        // Media children are built by ItemDrawFactory with this box and the pane passed in. They
        // skip the shared setup at the end of this method.
        case PLAY_MEDIA:
        case PLAY_PAUSE:
            ItemDraw subItemDraw = ItemDrawFactory.createItemDraw(subIns, 0,
                    this, getParentPane());
            this.getDrawObjects().add(subItemDraw);
            break;

        case PAINT_HELP_INSTRUCTION:
            setLastLineObject(null);
            // The nested box gets this box's available width less its left and right margins, e.g.
            // 400 - 10 - 10 = 380.
            itemDraw = new BorderedBoxDraw(getnAvailableWidth() - getLeftMargin()
                    - getRightMargin());
            break;
        case VIDEO_PLAYBACK_TASK:
            // The video draw is linked to this area and the pane before executeInstruction runs,
            // as on the shared path below. It is added to the children here.
            VideoMediaDraw videoMediaDraw = new VideoMediaDraw();
            videoMediaDraw.setParentDrawArea(this);
            videoMediaDraw.setParentPanel(getParentPane());
            videoMediaDraw.executeInstruction(subIns);
            this.getDrawObjects().add(videoMediaDraw);
            break;
        default:
            super.executeSubInstruction(subIns);
        }

        // Only the help branch sets itemDraw. Parent area and panel are set before
        // executeInstruction, so the nested box is already linked when it processes its own
        // sub-instructions.
        if (itemDraw != null) {

            itemDraw.setParentDrawArea(this);
            itemDraw.setParentPanel(getParentPane());
            itemDraw.executeInstruction(subIns);
            getDrawObjects().add(itemDraw);
        }

    }
}
