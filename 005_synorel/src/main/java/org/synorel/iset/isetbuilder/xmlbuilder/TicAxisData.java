/*
 * Builds a tic axis instruction from an item node. The constructor takes the parent's pane number
 * and loads a TicModel from the "histogramticmodel" tag, then updateData reads the node's
 * attributes and children. Tic children become TicData and label groups become LabelData, and both
 * are appended to one instruction list whose size is reported as the number of units.
 * Reference-line styling and axis thickness are delegated to the parent when it is a
 * BarHistogramChartData. If the parent is some other type, the reference-line getters throw, while
 * the axis thickness falls back to 1.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

public class TicAxisData extends XmlInstructionBase implements AxisF, LineF {

    /**
     * Set from attribute 2013, and stays 0 when that attribute is absent.
     */
    private int unitSpacing;
    /**
     * Set from attribute 2014: true only when the value's tag type is 4004, and false when the
     * attribute is absent.
     */
    private boolean showReferenceLines;

    public TicAxisData(XmlInstructionBase parent, ItemNode itemData, ItemNode tagData) throws Exception {
        setInstructionTask(1090);
        // With a null parent the pane number keeps its default, and setParent still stores null.
        if (parent != null) {
            setPaneNumber(parent.getPaneNumber());
        }
        setParent(parent);
        // The tag lookup moves tagData's cursor, so its position is saved here and restored before
        // updateData reads from it. If the tag is missing, construction aborts with an Exception.
        tagData.pushState();
        if (tagData.setCurrentTag("histogramticmodel")) {
            this.setInstructModel(new TicModel(tagData));
        } else {
            throw new Exception("Tag not found: histogramticmodel");
        }
        tagData.popState();
        this.updateData(itemData, tagData);
    }

    public void updateData(ItemNode itemData, ItemNode tagData) throws Exception {
        itemData.setItemAttrib();
        ItemAttribute itemAttribute = itemData.getFirstAttribute();
        int tagType = 0;
        // Attributes are walked until getNextAttribute returns null. Unknown tag types are
        // ignored, and a repeated tag overwrites the earlier value.
        while (itemAttribute != null) {
            tagType = itemAttribute.getTagType();
            switch (tagType) {
                case 2013:
                    unitSpacing = itemAttribute.getIntValue();
                    break;

                case 2014:
                    showReferenceLines = itemAttribute.getValueTagType() == 4004;
                    break;

                default:
                    break;
            }
            itemAttribute = itemData.getNextAttribute();
        }

        // The child walk moves itemData's cursor, so popState leaves it on the axis node again for
        // the caller.
        itemData.pushState();
        boolean childFound = itemData.setToChild();
        while (childFound) {
            tagType = itemData.getTagType();
            switch (tagType) {
                case 2010:
                    this.addItemData(new TicData(this, itemData, tagData));
                    break;

                // A 2011 child is not added itself; only its 2133 children become labels, through
                // addLabelData.
                case 2011:
                    this.addLabelData(itemData, tagData);
                    break;
                default:
                    break;
            }
            childFound = itemData.setToNext();
        }
        itemData.popState();
    }

    
    /**
     * Scans the children of one label container in document order. Each 2133 child becomes a
     * LabelData built against the "ticaxismodel" tag, with tagData's position saved and restored
     * around every lookup. Other child types are skipped.
     */
    private void addLabelData(ItemNode itemData, ItemNode tagData) throws Exception {
        itemData.pushState();
        boolean childFound = itemData.setToChild();
        while (childFound) {
            int tagType = itemData.getTagType();
            switch (tagType) {
                case 2133:
                    tagData.pushState();
                    if (tagData.setCurrentTag("ticaxismodel")) {
                        this.addItemData(new LabelData(this, itemData, tagData));
                    } else {
                        throw new Exception("Tag not found: ticaxismodel");
                    }
                    tagData.popState();
                    break;
            }
            childFound = itemData.setToNext();
        }
        itemData.popState();
    }

    @Override
    public boolean hasStartArrow() {
        return false;
    }

    @Override
    public boolean hasEndArrow() {
        return false;
    }

    @Override
    public int getUnitSpacing() {
        return unitSpacing;
    }

    public boolean getShowReferenceLines() {
        return showReferenceLines;
    }

    /**
     * This getter and the two below it pass the value through from a BarHistogramChartData parent.
     * For any other parent they throw an Exception that names the parent's class.
     */
    public int getRefLineType() throws Exception {
        if (this.getParent() instanceof BarHistogramChartData) {
            return ((BarHistogramChartData) this.getParent()).getRefLineType();
        } else {
            throw new Exception("Invalid Instruction: expected BarHistogramChartData, not " + getParent().getClass());
        }
    }

    public int getRefLineThickness() throws Exception {
        if (this.getParent() instanceof BarHistogramChartData) {
            return ((BarHistogramChartData) this.getParent()).getRefLineThickness();
        } else {
            throw new Exception("Invalid Instruction: expected BarHistogramChartData, not " + getParent().getClass());
        }
    }

    public Color getRefLineColor() throws Exception {
        if (this.getParent() instanceof BarHistogramChartData) {
            return ((BarHistogramChartData) this.getParent()).getRefLineColor();
        } else {
            throw new Exception("Invalid Instruction: expected BarHistogramChartData, not " + getParent().getClass());
        }
    }

    /**
     * Unlike the reference-line getters, this one returns a thickness of 1 instead of throwing
     * when the parent is not a BarHistogramChartData.
     */
    public int getAxisLineThickness() {
        if (this.getParent() != null && this.getParent() instanceof BarHistogramChartData) {
            return ((BarHistogramChartData) this.getParent()).getAxisLineThickness();
        }
        return 1;
    }

    @Override
    public int getLineLength() {
        return -1;
    }

    /**
     * Reads the TicModel that the constructor installed, and returns -1 when no model is set;
     * getTicThickness follows the same pattern.
     */
    public int getTicLength() {
        if (this.getInstructModel() != null) {
            return ((TicModel) this.getInstructModel()).getLength();
        }
        return -1;
    }

    public int getTicThickness() {
        if (this.getInstructModel() != null) {
            return ((TicModel) this.getInstructModel()).getThickness();
        }
        return -1;
    }

    /**
     * The axis line, the tics and the line colour from LineF all come from the foreground colour,
     * so changing it restyles all three.
     */
    public Color getAxisLineColor() {
        return this.getForeColor();
    }

    @Override
    public int getLabelOrientation() {
        return 8003;
    }

    @Override
    public int getLineType() {
        return 13008;
    }

    /**
     * Counts every appended child, both tics and labels. For example, 5 tic children plus one
     * label container holding 2 labels gives 7.
     */
    @Override
    public int getNumberofUnits() {
        return this.getInstructData().size();
    }

    public Color getTicLineColor() {
        return this.getForeColor();
    }

    @Override
    public Color getLineColor() {
        return this.getForeColor();
    }

    @Override
    public int getLineThickness() {
        return -1;
    }
}
