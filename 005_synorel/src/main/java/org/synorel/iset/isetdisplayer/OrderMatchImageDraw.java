package org.synorel.iset.isetdisplayer;

import java.awt.Point;
import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.TargetData;
import org.synorel.iset.instructionset.TargetPositionChildData;

/**
 * <code>OrderMatchImageDraw</code> - The <code>OrderMatchImageDraw</code> class is used to draw OrderMatch image with
 * source and target items as its childs on the instruction <code>Panel</code>.
 *
 * @see BoxDraw
 */
public class OrderMatchImageDraw extends BoxDraw {
    private GraphicDraw           graphicDraw;
    private SourceCell            cellDraw;
    private TargetPositionChildDraw targetPositionDraw;

    /** Variable to maintain the alignment of the image target item.*/
    private int alignment =  6002;
    private int width;
    private String compositePartId;

    // To hold the total height of the source items
    private static int totalSourceImageHeight;

    // To hold the height of the drawarea previous to the execution of the instruction
    private static int previousDrawAreaHeight;

    /**
     * The constructor for OrderMatchImageDraw which sets the width of the parent drawarea.
     *
     * @param width Parent drawarea width.
     *
     * @throws DisplayException for unexpected errors for superclass
     */
    public OrderMatchImageDraw(int width) throws DisplayException {
        super(width);
        this.width = width;
    }

    /**
     * Method used to render OrderMatch image with its childs into drawArea
     *
     * @param instruction object for OrderMatch image with its childs info
     *
     * @throws DisplayException for unexpected errors
     */
    @Override
    public void executeInstruction(InstructionBase instruction) throws DisplayException {
        // Reset here so that heights from an earlier run are not added in.
        totalSourceImageHeight = 0;
        previousDrawAreaHeight = 0;

        final Vector<?>    vectorOfInstructions     = instruction.getInstructionData();
        InstructionBase curInstruction = null;

        for (int i = 0; i < vectorOfInstructions.size(); i++) {
            curInstruction = (InstructionBase) vectorOfInstructions.elementAt(i);

            switch (curInstruction.getInstructionTask()) {
            case PAINT_GRAPHIC : // graphic

                // the graphic is drawn into its own child
                graphicDraw = new GraphicDraw(getnAvailableWidth() - getLeftMargin() -
                                               getRightMargin());
                graphicDraw.setParentPanel(getParentPane());
                graphicDraw.setParentDrawArea(this);
                graphicDraw.executeInstruction(curInstruction);
                getDrawObjects().add(graphicDraw);
                // The height after the graphic is the baseline for measuring each source item that
                // follows.
                previousDrawAreaHeight = getDrawAreaHeight();

                break;

            case PAINT_TARGET_POSITION_CHILD : // target position

                TargetPositionChildData targetData = (TargetPositionChildData) curInstruction;
                targetPositionDraw = new TargetPositionChildDraw(getnAvailableWidth(),
                                                                 targetData.getTargetNumericID(), this.alignment, compositePartId);
                targetPositionDraw.setParentPane(getParentPane());
                targetPositionDraw.setParentDrawArea(this);
                targetPositionDraw.setIsOrderMatchImage(true);
                // Targets attach to the most recent graphic, which is null if no graphic came
                // before them.
                targetPositionDraw.setGraphic(graphicDraw);
                targetPositionDraw.executeInstruction(
                    (TargetPositionChildData) curInstruction);
                getDrawObjects().add(targetPositionDraw);

                break;

            case PAINT_SOURCE_IMAGE : // target definition

                TargetData ittargetdef = (TargetData) curInstruction;

                // Getting upperLeftPoint coordinate from the sourcePoint vector
                final Point sourcePoint1 = new Point((Point) ittargetdef.getSourcePoints().get(0));

                //Getting bottomLeftPoint coordinate from the sourcePoint vector
                final Point sourcePoint2 = (Point) ittargetdef.getSourcePoints().get(3);

                //Getting bottomRightPoint coordinate from the sourcePoint vector
                final Point sourcePoint3 = (Point) ittargetdef.getSourcePoints().get(2);

                //Getting UpperRightPoint coordinate from the sourcePoint vector
                final Point sourcePoint4 = (Point) ittargetdef.getSourcePoints().get(1);
                // Width is bottom-right x minus bottom-left x; height is bottom-right y minus
                // upper-right y.
                final int     x         = sourcePoint3.x - sourcePoint2.x;
                final int     y         = sourcePoint3.y - sourcePoint4.y;

                int     xOffset   = 0;
                int     yOffset   = 0;

                // Offset the upper left point into the parent draw area when the
                // left edge is vertical or the top edge is horizontal
                if ((sourcePoint2.x - sourcePoint1.x) == 0) {
                    // Example: parent 500 wide and this 300 wide gives 100; a negative result is
                    // replaced by half the parent width.
                    xOffset = (getParentDrawArea().getDrawAreaWidth() - this.getDrawAreaWidth()) /
                        2;
                }

                if ((sourcePoint4.y - sourcePoint1.y) == 0) {
                    yOffset = getParentDrawArea().getDrawAreaHeight() / 2;
                }

                if (xOffset < 0) {
                    xOffset = getParentDrawArea().getDrawAreaWidth() / 2;
                }

                // This changes only the local copy of the upper left point, not the Point stored
                // inside the TargetData.
                sourcePoint1.x += xOffset;
                sourcePoint1.y += yOffset;

                cellDraw = new SourceCell(x, compositePartId);
                cellDraw.setCellHeight(y);
                cellDraw.setParentPane(getParentPane());
                cellDraw.setParentDrawArea(this);
                cellDraw.setOrderMatch(ittargetdef.isOrderMatch());
                cellDraw.setReusePermitted(ittargetdef.isReusePermitted());
                cellDraw.setMatchItem(ittargetdef.isMatchItem());
                cellDraw.setTargetReused(ittargetdef.isTargetReused());
                cellDraw.executeInstruction((TargetData) curInstruction);
                cellDraw.setOrderMatchImage(true);
                cellDraw.setSourceImagePoints(sourcePoint1);
                getDrawObjects().add(cellDraw);

                // Accumulate the height added by this source item
                totalSourceImageHeight += ((getDrawAreaHeight() - previousDrawAreaHeight));

                previousDrawAreaHeight = getDrawAreaHeight();

                break;

            default :
                break;
            }
        }

        // Pass the total height of the source items to the superclass
        super.setTotalSourceImageHeight(totalSourceImageHeight);
    }

    /**
     * Resets the draw area.
     *
     */
    @Override
    public void resetDrawArea() {
        super.resetDrawArea();
    }

    /**
     * Method to set the composite part id to this cell and all its children
     * @param compositeId - the composite part id
     */
    @Override
    public void setCompositePartID(String compositeId) {
        this.compositePartId = compositeId;
    }
}
