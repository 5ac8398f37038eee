package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The box of the item's stem (tag itemstemboxmodel).
 */
public class StemBoxModel extends PartBoxModel {

    public StemBoxModel(ItemNode node) throws Exception {
        super(node);
    }
}
