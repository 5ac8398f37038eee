package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The horizontal and vertical alignment of a box (tags alignment, horizontalalignment,
 * verticalalignment).
 */
public class AlignmentModel extends InstructModel {

    private HorizontalAlignment horizontalAlignment;
    private VerticalAlignment verticalAlignment;

    public AlignmentModel() {
    }

    public AlignmentModel(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        switch (node.getTagType()) {
            case 3127:
                horizontalAlignment = new HorizontalAlignment(node);
                return;
            case 3126:
                verticalAlignment = new VerticalAlignment(node);
                return;
            default:
                break;
        }
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            int tag = attr.getTagType();
            if (tag == 3128 || tag == 3129) {
                horizontalAlignment = new HorizontalAlignment(node);
            } else if (tag == 3130 || tag == 3131) {
                verticalAlignment = new VerticalAlignment(node);
            }
        }
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            if (node.getTagType() == 3127) {
                horizontalAlignment = new HorizontalAlignment(node);
            } else if (node.getTagType() == 3126) {
                verticalAlignment = new VerticalAlignment(node);
            }
        }
        node.popState();
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public VerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public void setHorizontalAlignmentType(int alignmentType) {
        setHorizontalAlignmentType(alignmentType, null);
    }

    public void setHorizontalAlignmentType(int alignmentType, Character alignCharacter) {
        horizontalAlignment = new HorizontalAlignment(alignmentType, alignCharacter);
    }

    public void setVerticalAlignmentType(int alignmentType) {
        if (verticalAlignment == null) {
            verticalAlignment = new VerticalAlignment();
        }
        verticalAlignment.setAlignmentType(alignmentType);
    }

    @Override
    public String toString() {
        return "[Alignment " + horizontalAlignment + " " + verticalAlignment + "]";
    }
}
