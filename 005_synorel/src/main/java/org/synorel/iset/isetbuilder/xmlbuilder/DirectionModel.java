package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of a direction (tag itemdirectionmodel and the other direction models): its
 * paragraphs, whether it shows below the item and whether it is shown for set members.
 */
public class DirectionModel extends PaneModel {

    private boolean bottomDirection;
    private boolean included = true;
    private boolean setMember;

    public DirectionModel(ItemNode node) throws Exception {
        this(node, null, null);
    }

    public DirectionModel(ItemNode node, ItemDataManager dataManager) throws Exception {
        this(node, dataManager, null);
    }

    public DirectionModel(ItemNode node, ItemDataManager dataManager, ParagraphModel defaultParagraphModel)
            throws Exception {
        updateData(node, dataManager);
        readParagraphModels(node, defaultParagraphModel);
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            switch (attr.getTagType()) {
                case 3039:
                    bottomDirection = attr.getValueTagType() == 4007;
                    break;
                case 3092:
                    included = attr.getValueTagType() != 4005;
                    break;
                default:
                    break;
            }
        }
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            if (node.getTagType() == 3003 || node.getTagType() == 3239 || node.getTagType() == 3352) {
                setBoxModel(new BoxModel(new DirectionBoxModel(node)));
            }
        }
        node.popState();
    }

    /** True when the direction goes below the item. */
    public boolean isBottomDirection() {
        return bottomDirection;
    }

    /** Whether the direction is shown; a set member's own direction may be left out. */
    public boolean isIncluded() {
        return included || !setMember;
    }

    public void setIsSetMember(boolean setMember) {
        this.setMember = setMember;
    }
}
