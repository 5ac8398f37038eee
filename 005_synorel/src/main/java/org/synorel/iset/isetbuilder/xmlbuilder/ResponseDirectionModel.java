package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of the direction shown with the response (tag responsedirectionmodel).
 */
public class ResponseDirectionModel extends DirectionModel {

    public ResponseDirectionModel(ItemNode node, ItemDataManager dataManager, ParagraphModel defaultParagraphModel) throws Exception {
        super(node, dataManager, defaultParagraphModel);
    }
}
