package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The box of the item's response area (tag itemresponseboxmodel).
 */
public class ResponseBoxModel extends PartBoxModel {

    public ResponseBoxModel(ItemNode node) throws Exception {
        super(node);
    }
}
