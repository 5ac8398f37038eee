package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The box around the whole item (tag outerboxmodel).
 */
public class OuterBoxModel extends PartBoxModel {

    public OuterBoxModel(ItemNode node) throws Exception {
        super(node);
    }
}
