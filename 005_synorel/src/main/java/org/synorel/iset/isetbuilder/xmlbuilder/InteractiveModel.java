package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

/**
 * The look of interactive text such as glossary terms (tag interactivemodel): colour and font.
 */
public class InteractiveModel extends InstructModel {

    private Color foregroundColor;
    private ItemFont itemFont;

    public InteractiveModel(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            if (node.getTagType() == 3101) {
                foregroundColor = new ColorModel(node).getColor();
            } else if (node.getTagType() == 3152) {
                itemFont = new ItemFont(node);
            }
        }
        node.popState();
    }

    public Color getForegroundColor() {
        return foregroundColor;
    }

    public ItemFont getItemFont() {
        return itemFont;
    }
}
