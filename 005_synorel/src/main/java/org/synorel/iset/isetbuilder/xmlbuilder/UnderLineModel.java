package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * How text is underlined (tag underlinemodel): none (13001), standard (13002) or lower (13003).
 */
public class UnderLineModel extends InstructModel {

    private int underLineType = 13001;

    public UnderLineModel(int underLineType) {
        this.underLineType = underLineType;
    }

    public UnderLineModel(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            switch (attr.getValueTagType()) {
                case 3229:
                    underLineType = 13002;
                    break;
                case 3230:
                    underLineType = 13003;
                    break;
                case 4015:
                    underLineType = 13001;
                    break;
                default:
                    break;
            }
        }
    }

    public int getUnderLineType() {
        return underLineType;
    }
}
