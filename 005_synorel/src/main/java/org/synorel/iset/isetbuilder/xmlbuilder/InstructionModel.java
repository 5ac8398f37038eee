package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

/**
 * The basic look of a box or text (tag baseboxmodel): fore and back colour, border, font and
 * whether the box takes the size of its content.
 */
public class InstructionModel extends InstructModel {

    private Color foreColor;
    private Color backColor;
    private boolean backColorTransparent;
    private ItemBorder boxBorder;
    private ItemFont itemFont;
    private boolean sizeToContent = true;

    public InstructionModel() {
    }

    public InstructionModel(ItemNode node) throws Exception {
        updateData(node);
    }

    /**
     * Reads the size-to-content attribute and the colour, font and border children of the node.
     */
    @Override
    public void updateData(ItemNode node) throws Exception {
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            if (attr.getTagType() == 3009) {
                sizeToContent = attr.getValueTagType() != 4005;
            }
        }
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            switch (node.getTagType()) {
                case 3100:
                    ColorModel back = new ColorModel(node);
                    backColorTransparent = back.isTransparent();
                    backColor = back.getColor();
                    break;
                case 3101:
                    foreColor = new ColorModel(node).getColor();
                    break;
                case 3152:
                    itemFont = new ItemFont(node);
                    break;
                case 3161:
                    boxBorder = new ItemBorder(node);
                    break;
                default:
                    break;
            }
        }
        node.popState();
    }

    /** Takes over colours, border, font and sizing of another model. */
    public void copyModel(InstructionModel model) {
        if (model != null) {
            foreColor = model.foreColor;
            backColor = model.backColor;
            backColorTransparent = model.backColorTransparent;
            boxBorder = model.boxBorder;
            itemFont = model.itemFont;
            sizeToContent = model.sizeToContent;
        }
    }

    /** Sets the defaults: default colours, no border, default font, sized to content. */
    public void updateDefaultData() {
        foreColor = DEFAULT_FORE_COLOR;
        backColor = DEFAULT_BACK_COLOR;
        backColorTransparent = false;
        boxBorder = new ItemBorder();
        itemFont = new ItemFont();
        sizeToContent = true;
    }

    public Color getForeColor() {
        return foreColor;
    }

    public void setForeColor(Color foreColor) {
        this.foreColor = foreColor;
    }

    public Color getBackColor() {
        return backColor;
    }

    public void setBackColor(Color backColor) {
        this.backColor = backColor;
    }

    public boolean isBackColorTransparent() {
        return backColorTransparent;
    }

    public ItemBorder getBoxBorder() {
        return boxBorder;
    }

    public void setBoxBorder(ItemBorder boxBorder) {
        this.boxBorder = boxBorder;
    }

    public ItemFont getItemFont() {
        return itemFont;
    }

    public void setItemFont(ItemFont itemFont) {
        this.itemFont = itemFont;
    }

    public boolean isSizeToContent() {
        return sizeToContent;
    }

    public void setSizeToContent(boolean sizeToContent) {
        this.sizeToContent = sizeToContent;
    }

    @Override
    public String toString() {
        return "[fore: " + foreColor + ", back: " + backColor + ", border: " + boxBorder + ", font: " + itemFont + "]";
    }
}
