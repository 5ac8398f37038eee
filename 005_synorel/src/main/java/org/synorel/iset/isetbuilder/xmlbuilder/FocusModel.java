package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

/**
 * The colours of focused text (tag focusmodel), or of the text a focus reference points at.
 */
public class FocusModel extends InstructModel {

    private Color foregroundColor;
    private Color backgroundColor;

    public FocusModel(ItemNode node) throws Exception {
        updateData(node);
    }

    /** The focus colours of the text a reference points at: the reference's box colours. */
    public FocusModel(FocusReferenceModel reference) {
        if (reference != null && reference.getBoxModel() != null) {
            foregroundColor = reference.getBoxModel().getForeColor();
            backgroundColor = reference.getBoxModel().getBackColor();
        }
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            if (node.getTagType() == 3101) {
                foregroundColor = new ColorModel(node).getColor();
            } else if (node.getTagType() == 3100) {
                backgroundColor = new ColorModel(node).getColor();
            }
        }
        node.popState();
    }

    public Color getForegroundColor() {
        return foregroundColor;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }
}
