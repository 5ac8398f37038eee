package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of the tics of a chart axis (tag ticmodel): their length and thickness.
 */
public class TicModel extends InstructionModel {

    private int length = 4;
    private int thickness = 1;

    public TicModel(ItemNode node) throws Exception {
        super.updateData(node);
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            if (attr.getTagType() == 3416 || attr.getTagType() == 4028) {
                length = attr.getIntValue();
            } else if (attr.getTagType() == 3414) {
                thickness = attr.getIntValue();
            }
        }
    }

    public int getLength() {
        return length;
    }

    public int getThickness() {
        return thickness;
    }
}
