package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of an essay response (tag extendedtextresponsemodel): the box of the text
 * area and the model of its toolbar.
 */
public class EssayModel extends BoxInstructModel {

    private EssayToolbarModel toolBarModel;

    /** Reads the model from the node, or from the item's extendedtextresponsemodel. */
    public EssayModel(ItemNode node) throws Exception {
        node.pushState();
        if (node.getTagType() != 3190) {
            node.setCurrentTag("extendedtextresponsemodel");
        }
        updateData(node);
        node.popState();
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        super.updateData(node);
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            if (node.getTagType() == 3191) {
                toolBarModel = new EssayToolbarModel(node);
            }
        }
        node.popState();
    }

    public EssayToolbarModel getToolBarModel() {
        return toolBarModel;
    }
}
