package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * Vertical alignment: top (6005), center (6002), bottom (6006) or baseline (6022), with the
 * spacing above and below.
 */
public class VerticalAlignment extends InstructModel {

    private int alignmentType = 6002;
    private int topSpacing;
    private int bottomSpacing;

    public VerticalAlignment() {
    }

    public VerticalAlignment(VerticalAlignment copy) {
        if (copy != null) {
            alignmentType = copy.alignmentType;
            topSpacing = copy.topSpacing;
            bottomSpacing = copy.bottomSpacing;
        }
    }

    public VerticalAlignment(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            switch (attr.getTagType()) {
                case 3130:
                case 3131:
                    switch (getNodeType(attr.getStringValue())) {
                        case 4006:
                            alignmentType = 6005;
                            break;
                        case 4007:
                            alignmentType = 6006;
                            break;
                        case 4009:
                            alignmentType = 6002;
                            break;
                        case 4012:
                            alignmentType = 6022;
                            break;
                        default:
                            break;
                    }
                    break;
                case 3122:
                case 3089:
                    topSpacing = Math.round(attr.getFloatValue());
                    break;
                case 3123:
                case 3088:
                    bottomSpacing = Math.round(attr.getFloatValue());
                    break;
                default:
                    break;
            }
        }
    }

    public int getAlignmentType() {
        return alignmentType;
    }

    public void setAlignmentType(int alignmentType) {
        this.alignmentType = alignmentType;
    }

    public int getTopSpacing() {
        return topSpacing;
    }

    public int getBottomSpacing() {
        return bottomSpacing;
    }

    @Override
    public String toString() {
        return "[vertical " + alignmentType + ", top " + topSpacing + ", bottom " + bottomSpacing + "]";
    }
}
