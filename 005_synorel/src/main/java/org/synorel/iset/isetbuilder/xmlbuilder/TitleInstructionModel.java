package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of a title (tag titlemodel): its pane and box.
 */
public class TitleInstructionModel extends PaneModel {

    public TitleInstructionModel(ItemNode node, ItemDataManager dataManager) throws Exception {
        super(node, dataManager);
    }
}
