package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of text to insert (tag inserttextmodel): its look, and the baseline position
 * of the insertion spot.
 */
public class InsertTextModel extends InstructionModel {

    private int baseLine;

    public InsertTextModel(ItemNode node) throws Exception {
        node.pushState();
        if (node.getTagType() != 3027) {
            node.setCurrentTag("inserttextmodel", node.getCurrentNode());
        }
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            if (attr.getTagType() == 3445 || attr.getTagType() == 4039) {
                baseLine = attr.getIntValue();
            }
        }
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            if (node.getTagType() == 3090) {
                updateData(node);
            } else if (node.getTagType() == 3152) {
                setItemFont(new ItemFont(node));
            }
        }
        node.popState();
    }

    public int getBaseLine() {
        return baseLine;
    }
}
