package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of a multimedia block (tag itemmediascriptmodel): the pane it plays in and
 * the box it is shown in.
 */
public class MultiMediaModel extends PaneModel {

    public MultiMediaModel(MultiMediaModel copy) throws Exception {
        super(copy);
    }

    public MultiMediaModel(ItemNode node, ItemDataManager dataManager) throws Exception {
        super(node, dataManager);
    }

    /** The model the multimedia block is displayed with: this model. */
    public PaneModel getDisplayModel() {
        return this;
    }
}
