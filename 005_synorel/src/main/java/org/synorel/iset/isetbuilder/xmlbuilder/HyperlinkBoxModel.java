package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

/**
 * The display model of the box that shows a glossary entry or a footnote (tags glossaryboxmodel,
 * footnoteboxmodel): the box and its title bar text, colours and font.
 */
public class HyperlinkBoxModel extends BoxInstructModel {

    private String boxTitle;
    private Color titleForeground;
    private Color titleBackground;
    private ItemFont titleFont;

    public HyperlinkBoxModel(HyperlinkBoxModel copy) throws Exception {
        super(copy);
        if (copy != null) {
            boxTitle = copy.boxTitle;
            titleForeground = copy.titleForeground;
            titleBackground = copy.titleBackground;
            titleFont = copy.titleFont;
        }
    }

    public HyperlinkBoxModel(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        super.updateData(node);
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            if (attr.getTagType() == 3275) {
                boxTitle = attr.getStringValue();
            }
        }
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            if (node.getTagType() == 3277 || node.getTagType() == 3385) {
                InstructionModel title = new InstructionModel();
                node.pushState();
                for (boolean c = node.setToChild(); c; c = node.setToNext()) {
                    if (node.getTagType() == 3090) {
                        title.updateData(node);
                    }
                }
                node.popState();
                titleForeground = title.getForeColor();
                titleBackground = title.getBackColor();
                titleFont = title.getItemFont();
            }
        }
        node.popState();
    }

    public String getBoxTitle() {
        return boxTitle;
    }

    public Color getTitleForeground() {
        return titleForeground;
    }

    public Color getTitleBackground() {
        return titleBackground;
    }

    public ItemFont getTitleFont() {
        return titleFont;
    }
}
