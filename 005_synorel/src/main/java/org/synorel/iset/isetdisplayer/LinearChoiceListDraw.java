package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

import org.synorel.iset.instructionset.ChoiceList;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.ParagraphData;
import org.synorel.iset.instructionset.PoetryData;

/**
 * LinearChoiceList draw class. This class draws choice list in a linear
 * arrangement.
 */
public class LinearChoiceListDraw extends ChoiceListDraw {

    /**
     * Instance of the SegmentLayout class.
     */
    private SegmentLayout segmentLayout = new SegmentLayout();

    /**
     * Label for this LinearGroup.
     */
    private String label;
    /**
     * Set from the poetry data of each processed sub-instruction; the last poetry entry seen wins.
     */
    private boolean sharedChoice;
    /**
     * Horizontal alignment of the choices, taken from the intro setting.
     */
    private int alignment;  // horizontal alignment

    /**
     * Construct a new LinearChoiceListDraw instance.
     *
     * @param i The available width
     * @throws DisplayException Throws DisplayException.
     **/
    public LinearChoiceListDraw(int i) throws DisplayException {
        super(i);
    }

    /**
     * Construct a LinearChoiceListDraw instance.
     *
     * @param i The available width
     * @param s Label for this LinearGroup
     * @throws DisplayException Throws DisplayException
     */
    public LinearChoiceListDraw(int i, String s) throws DisplayException {
        super(i);
        label = s;
    }

    /**
     * Returns the gap between points.
     *
     * @return the point gap
     */
    public int getChoicePointGap() {
        // The gap is stored in layout units, so it is scaled by the unit width; e.g. a gap of 2
        // with a unit width of 5 gives 10 pixels.
        return ((ChoiceList) getInstruction()).getChoicePointGap()
                * getUnitWidth();
    }

    /**
     * To process sub instructions.
     *
     * @param instbase InstructionBase class reference as a parameter
     * @throws DisplayException Throws DisplayException
     */
    public void executeSubInstruction(InstructionBase instbase)
            throws DisplayException {
        int j = instbase.getInstructionTask();
        // Runs before the switch so the shared-choice flag is read for every sub-instruction,
        // including those that create no toggle choice.
        readSharedChoice(instbase);
        switch (j) {
            case PAINT_CHOICE:
            case PAINT_BLOCK_CHOICE:
                // By default a choice may take the full width between the margins; layout type
                // 7003 instead fixes every choice to the minimum cell width.
                int k = (getnAvailableWidth() - getLeftMargin() - getRightMargin());
                // Read again for each choice, so the value from the last choice decides the
                // alignment used in draw.
                alignment = ((ChoiceList) getInstruction()).getIsIntroPresent();
                if (((ChoiceList) getInstruction()).getLayoutType() == TABULAR_LAYOUT) {
                    k = (int) (((ChoiceList) getInstruction())
                            .getMinChoiceCellWidth() * getUnitWidth());
                }
                getDrawObjects().add(createToggleChoice(instbase, k, label));

                break;
            default:
        }
    }

    /**
     * Scans the data of one sub-instruction and keeps the shared-choice flag of any poetry entry
     * in it.
     */
    private void readSharedChoice(InstructionBase base) {
        Vector vector = base.getInstructionData();

        for (int i = 0; i < vector.size(); i++) {
            InstructionBase insData = (InstructionBase) vector.elementAt(i);

            switch (insData.getInstructionTask()) {
                case PAINT_PARAGRAPH:
                    ParagraphData p = (ParagraphData) insData;
                    break;
                case PAINT_POETRY:
                    PoetryData poetry = (PoetryData) insData;
                    sharedChoice = poetry.isSharedChoice();
            }
        }
    }

    /**
     * Computes the layout of the choices into rows.
     */
    public void divideChoices() {
        // The three arrays are parallel and indexed in draw-object order, which is the order draw
        // reads them back by index.
        int nItema = getDrawObjects().size();
        int widths[] = new int[nItema];
        int heights[] = new int[nItema];
        int ascents[] = new int[nItema];
        int k = 0;
        for (Object draw : getDrawObjects()) {
            if (((ChoiceList) getInstruction()).getLayoutType() == TABULAR_LAYOUT) {
                // With layout type 7003 every choice gets the same width, so the columns line up
                // no matter what each choice needs itself.
                widths[k] = (int) ((ChoiceList) getInstruction()).getMinChoiceCellWidth()
                        * getUnitWidth();
            } else {
                widths[k] = ((ItemDraw) draw).getDrawAreaWidth();
            }
            heights[k] = ((ItemDraw) draw).getDrawAreaHeight();
            ascents[k] = ((ItemDraw) draw).getAscent();
            k++;
        }

        // Must be called after all choices are added and before the size queries or draw, which
        // read the computed segments.
        segmentLayout.setLimit(getnAvailableWidth() - getLeftMargin() - getRightMargin());
        segmentLayout.setCount(nItema);
        segmentLayout.setWeights(widths);
        segmentLayout.setCapacities(heights);
        segmentLayout.setMinSizes(ascents);
        segmentLayout.setGap(getChoicePointGap());
        segmentLayout.setMode(((ChoiceList) getInstruction()).getLayoutType());
        segmentLayout.computeSegments();
    }

    /**
     * Returns area width.
     *
     * @return the draw area width
     */
    public int getDrawAreaWidth() {
        // Width is the widest segment plus the margins; the segment count is not used.
        int i = segmentLayout.getSegmentCount();
        int j = segmentLayout.getMaxSegmentSpan();
        return j + getLeftMargin() + getRightMargin();
    }

    /**
     * Returns area height.
     *
     * @return the draw area height
     */
    public int getDrawAreaHeight() {
        int i = 0;
        i += getTopSpacing() + getBottomSpacing();
        int k = segmentLayout.getSegmentCount();
        for (int l = 0; l < k; l++) {
            i += segmentLayout.getRequiredSize(l);
        }

        // Rows are separated by the line gap, so n rows add n-1 gaps; e.g. 3 rows with a gap of 4
        // add 8. No rows add nothing.
        return (int) (i + (k > 0 ? getChoiceGap() * (k - 1) : 0.0F));
    }

    /**
     * To draw available area in graphics.
     *
     * @param g Graphics class reference as a parameter
     */
    public void draw(Graphics g) {
        if (!canDraw()) {
            return;
        }

        drawBox((InstructionBox) getInstruction(), g);

        int canvasWidth = getDrawAreaWidth();

        Point point = getPtStartPoint();

        int xOffset = point.x + getLeftMargin();
        int yOffset = point.y + getTopSpacing();

        int count = segmentLayout.getSegmentCount();

        for (int k = 0; k < count; k++) {
            int j = xOffset;
            int firstIndex = segmentLayout.getStartIndex(k);
            int lastIndex = segmentLayout.getEndIndex(k);
            for (int choiceIndex = firstIndex; choiceIndex <= lastIndex; choiceIndex++) {
                ItemDraw choice = (ItemDraw) getDrawObjects().get(choiceIndex);

                int choiceX = j + segmentLayout.getOffset(choiceIndex);
                // Lines up the baselines in a row: each choice is moved down by the row's largest
                // ascent minus its own.
                int choiceY = yOffset + segmentLayout.getMaxMinSize(k) - choice.getAscent();
                int x = 0;
                // A positive alignment overrides the computed x. For 6003 and 6002 the computed x
                // is shifted by the free space beside the whole area width.
                if (alignment > 0) {
                    if (alignment == RIGHT_ALIGN) {
                        x = choiceX + getnAvailableWidth()
                                - getDrawAreaWidth();
                    } else if (alignment == LEFT_ALIGN) {
                        x = choiceX;
                    } else if (alignment == CENTER_ALIGN) {
                        x = choiceX + (getnAvailableWidth()
                                - getDrawAreaWidth()) / 2;
                    }

                    choice.setStartPoint(x, choiceY);
                } else {
                    choice.setStartPoint(choiceX, choiceY);
                }

                choice.draw(g);

                int weight = segmentLayout.getWeight(choiceIndex);
                // The next choice starts after this choice's weight (its width) plus the point
                // gap.
                j = choiceX + weight + getChoicePointGap();
            } // choiceIndex

            // Moves to the next row using the row's required height plus the line gap.
            yOffset = (int) (yOffset + segmentLayout.getRequiredSize(k) + getChoiceGap());
        } // k

        return;
    }
}
