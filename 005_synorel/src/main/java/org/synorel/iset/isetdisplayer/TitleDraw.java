package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.InstructionBoxBase;

/**
 * 
 * TitleDraw draws and executes all the instruction associated with a
 * title instruction
 * 
 */
public class TitleDraw extends BoxDraw
{

    /**
     * Title Box
     */
    protected BoxDraw titleBox;

    /**
     * sub title box if any associated with "TitleBox"
     */
    protected BoxDraw subtitleBox;

    /**
     * Instruction for the Title Box
     */
    protected InstructionBase titleInstruction;

    /**
     * Instruction for the SubTitle Box
     */
    protected InstructionBase subtitleInstruction;

    /**
     * TitleDraw constructor
     * 
     * @param a_nWidth
     * @throws DisplayException
     */
    public TitleDraw(int a_nWidth) throws DisplayException
    {
        super(a_nWidth);
    }

    /**
     * 
     * Executes all the instruction required for Title pane with the
     * instructionBase
     * 
     * @param aBase
     *            instruction base
     * @throws DisplayException
     */
    @Override
    public void executeInstruction(InstructionBase aBase) throws DisplayException
    {

        // 1049 is a focus title, whose children are run again through this method, and 1066 is a
        // subtitle; other tasks are ignored.
        switch (aBase.getInstructionTask())
        {

        // focus title
        case PAINT_TITLE:

            setInstruction(aBase);
            buildTitle(aBase);
            Vector iTitleInstruction = aBase.getInstructionData();
            for (InstructionBase innerBase : (Vector<InstructionBase>)iTitleInstruction)
            {
                executeInstruction(innerBase);
            }

            break;


        // subtitle
        case PAINT_SUBTITLE:
            buildSubtitle(aBase);
            break;
        }
    }

    /**
     * Builds the title box for the Title
     * 
     * @param aBase
     *            instruction base
     * @throws DisplayException
     */
    void buildTitle(InstructionBase aBase) throws DisplayException
    {
        this.titleInstruction = aBase;
        Vector iTitleInstruction = aBase.getInstructionData();
        titleBox = new BoxDrawEx(getnAvailableWidth() - getLeftMargin() - getRightMargin());
        // for outer gap
        ((BoxDrawEx)titleBox).setMargins(0.5f, 0.5f, 0.5f, 0.5f);
        titleBox.setParentDrawArea(this);
        titleBox.setParentPanel(getParentPane());
        // Subtitle children are skipped here because the 1049 case sends them back to
        // executeInstruction, which builds them with buildSubtitle.
        for (InstructionBase innerBase : (Vector<InstructionBase>)iTitleInstruction)
        {
            // the subtitle is built separately
            if (innerBase.getInstructionTask() != PAINT_SUBTITLE)
                titleBox.executeSubInstruction(innerBase);
        }

        getDrawObjects().add(titleBox);
    }

    /**
     * builds the subtitle for the Title if there is an instruction
     * 
     * @param aBase
     *            instruction base
     * @throws DisplayException
     */
    void buildSubtitle(InstructionBase aBase) throws DisplayException
    {

        this.subtitleInstruction = aBase;
        subtitleBox = new BoxDrawEx(getnAvailableWidth() - getLeftMargin() - getRightMargin());
        subtitleBox.setParentDrawArea(this);
        subtitleBox.setParentPanel(getParentPane());
        subtitleBox.setDisableBorder(true);
        subtitleBox.executeInstruction(aBase);
        getDrawObjects().add(subtitleBox);
    }

    /**
     * Fills the Box with the color = background color of the box and adds a cut-off
     * if there is a subtitle
     * @param box
     *            InstructionBox to be drawn
     * @param graphics
     *            Graphics object used for drawing
     */
    @Override
    public void fillBox(InstructionBox box, Graphics graphics)
    {

        if (box == null)
            return;
        Rectangle innerBounds = getInnerBounds();

        RectangularShape shape = innerBounds;
        int borderWidth = box.getBorderWidth();
        // With an odd border width the shape loses one more pixel, so a width of 3 shrinks the
        // bounds by 4.
        int borderWidthRem = borderWidth % 2;

        // rounded rectangle border
        if (box.getBorderType() == ROUND_BORDER)
        {
            shape = new RoundRectangle2D.Float(innerBounds.x + borderWidth / 2, innerBounds.y + borderWidth / 2, innerBounds.width
                    - borderWidth - borderWidthRem, innerBounds.height - borderWidth - borderWidthRem, 2 * getUnitWidth(),
                    2 * getUnitWidth());

        }
        // sets the color of the title Box
        graphics.setColor(((InstructionBoxBase)titleInstruction).getBackColor());
        // The hints are saved so antialiasing can be turned back off when the fill ends.
        RenderingHints hints = ((Graphics2D)graphics).getRenderingHints();
        ((Graphics2D)graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        ((Graphics2D)graphics).fill(shape);

        if (subtitleBox != null)
        {

            // The subtitle band is intersected with the rounded shape so its fill keeps the
            // rounded corners.
            Area area = new Area(shape);

            Rectangle r = new Rectangle(innerBounds);
            // The band starts below the title box and its top spacing.
            r.y = r.y + titleBox.getDrawAreaHeight() + getTopSpacing();
            r.height = subtitleBox.getDrawAreaHeight() + getBottomSpacing();

            // sets the color of the subTitle's Box
            graphics.setColor(((InstructionBoxBase)subtitleInstruction).getBackColor());
            Area area2 = new Area(r);
            area.intersect(area2);
            ((Graphics2D)graphics).fill(area);

        }

        ((Graphics2D)graphics).setRenderingHints(hints);
    }

}
