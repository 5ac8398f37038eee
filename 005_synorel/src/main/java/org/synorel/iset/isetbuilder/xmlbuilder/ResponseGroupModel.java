package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of a group of responses (multiple-choice or string responses): the model of
 * its choice list and of its paraphrase.
 */
public class ResponseGroupModel extends PaneModel {

    private ChoiceListModel choiceListModel;
    private ContentModel paraphraseModel;

    /**
     * Reads the choice list and paraphrase models of the item's format tree, wherever they
     * stand in it.
     */
    public ResponseGroupModel(ItemNode node, ItemDataManager dataManager) throws Exception {
        updateData(node, dataManager);
        node.pushState();
        if (node.setCurrentTag("choicelistmodel")) {
            choiceListModel = new ChoiceListModel(node);
        }
        node.popState();
        node.pushState();
        if (node.setCurrentTag("paraphrasemodel")) {
            paraphraseModel = new ContentModel(node, dataManager);
        }
        node.popState();
    }

    public ChoiceListModel getChoiceListModel() {
        return choiceListModel;
    }

    public ContentModel getParaphraseModel() {
        return paraphraseModel;
    }
}
