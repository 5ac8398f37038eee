package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The box of the item's direction (tag itemdirectionboxmodel).
 */
public class DirectionBoxModel extends PartBoxModel {

    public DirectionBoxModel(ItemNode node) throws Exception {
        super(node);
    }
}
