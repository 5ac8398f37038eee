package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of a numeric entry box (tag itemnumericresponsemodel).
 */
public class NumericEntryModel extends BoxInstructModel {

    public NumericEntryModel(ItemNode node) throws Exception {
        super(node);
    }

    /** True when the entry box has a visible border. */
    public boolean hasBorder() {
        return getBoxModel() != null && getBoxModel().getBoxBorder() != null
                && getBoxModel().getBoxBorder().getBorderType() != 15001;
    }
}
