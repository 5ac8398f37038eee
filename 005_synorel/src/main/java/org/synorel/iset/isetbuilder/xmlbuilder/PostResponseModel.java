package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of the responses follow-up direction (tag responsefollowupmodel).
 */
public class PostResponseModel extends DirectionModel {

    public PostResponseModel(ItemNode node, ItemDataManager dataManager, ParagraphModel defaultParagraphModel) throws Exception {
        super(node, dataManager, defaultParagraphModel);
    }
}
