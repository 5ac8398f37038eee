package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of the labels of selectable zones (tag zonelabelmodel).
 */
public class ZoneLabelModel extends BoxInstructModel {

    public ZoneLabelModel(ItemNode node) throws Exception {
        super(node);
    }
}
