package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of a label (tags labelmodel, axis labels of charts): its box.
 */
public class LabelModel extends BoxInstructModel {

    public LabelModel(ItemNode node) throws Exception {
        super(node);
    }
}
