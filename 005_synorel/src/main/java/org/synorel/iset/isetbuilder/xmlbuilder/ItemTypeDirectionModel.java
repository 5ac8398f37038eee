package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of the direction about the item type (tag itemtypedirectionmodel).
 */
public class ItemTypeDirectionModel extends DirectionModel {

    public ItemTypeDirectionModel(ItemNode node, ItemDataManager dataManager, ParagraphModel defaultParagraphModel) throws Exception {
        super(node, dataManager, defaultParagraphModel);
    }
}
