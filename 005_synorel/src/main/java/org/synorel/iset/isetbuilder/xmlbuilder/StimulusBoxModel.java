package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The box of the item's stimulus (tag itemstimulusboxmodel).
 */
public class StimulusBoxModel extends PartBoxModel {

    public StimulusBoxModel(ItemNode node) throws Exception {
        super(node);
    }
}
