package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The inner spacing of a box (tag itemmarginmodel): space above and below, counted in lines
 * (type 101) or points (type 100), and the left and right margins in points.
 */
public class MarginModel extends InstructModel {

    private int verticalSpacingType = 100;
    private float topSpacing;
    private float bottomSpacing;
    private float leftPoints;
    private float rightPoints;

    public MarginModel() {
    }

    public MarginModel(MarginModel copy) {
        if (copy != null) {
            verticalSpacingType = copy.verticalSpacingType;
            topSpacing = copy.topSpacing;
            bottomSpacing = copy.bottomSpacing;
            leftPoints = copy.leftPoints;
            rightPoints = copy.rightPoints;
        }
    }

    public MarginModel(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            switch (attr.getTagType()) {
                case 3011:
                case 3125:
                    setVerticalLineSpacing(attr.getValueTagType() != 4005);
                    break;
                case 3012:
                    setVerticalLineSpacing(attr.getValueTagType() == 4005);
                    break;
                case 3122:
                    verticalSpacingType = 101;
                    topSpacing = attr.getFloatValue();
                    break;
                case 3123:
                    verticalSpacingType = 101;
                    bottomSpacing = attr.getFloatValue();
                    break;
                case 3089:
                    topSpacing = attr.getFloatValue();
                    break;
                case 3088:
                    bottomSpacing = attr.getFloatValue();
                    break;
                case 3180:
                case 3183:
                    leftPoints = attr.getFloatValue();
                    break;
                case 3181:
                case 3184:
                    rightPoints = attr.getFloatValue();
                    break;
                default:
                    break;
            }
        }
    }

    public int getVerticalSpacingType() {
        return verticalSpacingType;
    }

    public void setVerticalSpacingType(int type) {
        this.verticalSpacingType = type;
    }

    public void setVerticalLineSpacing(boolean lines) {
        verticalSpacingType = lines ? 101 : 100;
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

    public float getLeftPoints() {
        return leftPoints;
    }

    public void setLeftPoints(float leftPoints) {
        this.leftPoints = leftPoints;
    }

    public float getRightPoints() {
        return rightPoints;
    }

    public void setRightPoints(float rightPoints) {
        this.rightPoints = rightPoints;
    }

    @Override
    public String toString() {
        return "[margin type " + verticalSpacingType + ", top " + topSpacing + ", bottom " + bottomSpacing + ", left "
                + leftPoints + ", right " + rightPoints + "]";
    }
}
