package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of a group of responses (multiple-choice or string responses): the model of
 * its choice list and of its paraphrase.
 */
public class ResponseGroupModel extends PaneModel {

    private ChoiceListModel choiceListModel;
    private ContentModel paraphraseModel;

    public ResponseGroupModel(ItemNode node, ItemDataManager dataManager) throws Exception {
        updateData(node, dataManager);
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            switch (node.getTagType()) {
                case 3085:
                    choiceListModel = new ChoiceListModel(node);
                    break;
                case 3033:
                    paraphraseModel = new ContentModel(node, dataManager);
                    break;
                default:
                    break;
            }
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
