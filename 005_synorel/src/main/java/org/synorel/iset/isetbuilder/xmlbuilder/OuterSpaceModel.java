package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The outer spacing of a box (tag itemouterspacing): space above and below, in lines or points,
 * and the horizontal space to the left and right in points.
 */
public class OuterSpaceModel extends InstructModel {

    private boolean verticalLineSpacing;
    private float topSpacing;
    private float bottomSpacing;
    private int leftPoints;
    private int rightPoints;

    public OuterSpaceModel() {
    }

    public OuterSpaceModel(OuterSpaceModel copy) {
        if (copy != null) {
            verticalLineSpacing = copy.verticalLineSpacing;
            topSpacing = copy.topSpacing;
            bottomSpacing = copy.bottomSpacing;
            leftPoints = copy.leftPoints;
            rightPoints = copy.rightPoints;
        }
    }

    public OuterSpaceModel(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            switch (attr.getTagType()) {
                case 3011:
                case 3125:
                    verticalLineSpacing = attr.getValueTagType() != 4005;
                    break;
                case 3012:
                    verticalLineSpacing = attr.getValueTagType() == 4005;
                    break;
                case 3122:
                    verticalLineSpacing = true;
                    topSpacing = attr.getFloatValue();
                    break;
                case 3123:
                    verticalLineSpacing = true;
                    bottomSpacing = attr.getFloatValue();
                    break;
                case 3089:
                    topSpacing = attr.getFloatValue();
                    break;
                case 3088:
                    bottomSpacing = attr.getFloatValue();
                    break;
                case 3180:
                    leftPoints = attr.getIntValue();
                    break;
                case 3181:
                    rightPoints = attr.getIntValue();
                    break;
                default:
                    break;
            }
        }
    }

    /** True when the top and bottom spacing count in lines, false for points. */
    public boolean isVerticalLineSpacing() {
        return verticalLineSpacing;
    }

    public void setVerticalLineSpacing(boolean lines) {
        this.verticalLineSpacing = lines;
    }

    public boolean isPointSpacing() {
        return !verticalLineSpacing;
    }

    /** Sets the spacing unit from a spacing type: line (6007 or 101) or point. */
    public void setVerticalSpacingType(int type) {
        verticalLineSpacing = (type == 6007 || type == 101);
    }

    public float getTopSpacing() {
        return topSpacing;
    }

    public void setTopSpacing(float topSpacing) {
        this.topSpacing = topSpacing;
    }

    public float getBottomSpacing() {
        return bottomSpacing;
    }

    public void setBottomSpacing(float bottomSpacing) {
        this.bottomSpacing = bottomSpacing;
    }

    public int getLeftPoints() {
        return leftPoints;
    }

    public void setLeftPoints(int leftPoints) {
        this.leftPoints = leftPoints;
    }

    public int getRightPoints() {
        return rightPoints;
    }

    public void setRightPoints(int rightPoints) {
        this.rightPoints = rightPoints;
    }

    @Override
    public String toString() {
        return "[outer " + (verticalLineSpacing ? "lines" : "points") + ", top " + topSpacing + ", bottom "
                + bottomSpacing + ", left " + leftPoints + ", right " + rightPoints + "]";
    }
}
