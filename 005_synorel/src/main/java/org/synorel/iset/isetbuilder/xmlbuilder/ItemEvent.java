package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of a media event of the item (tag itemevent): the pane it plays in.
 */
public class ItemEvent extends PaneModel {

    public ItemEvent(ItemEvent copy) throws Exception {
        super(copy);
    }

    public ItemEvent(ItemNode node, ItemDataManager dataManager) throws Exception {
        super(node, dataManager);
    }
}
