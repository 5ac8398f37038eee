/*
 * Builds a box instruction that takes its pane number from the parent and a ContentModel from the
 * model node, then holds one ParagraphData built from the paragraph node.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class ProgramInfoData extends XmlInstructionBoxBase {
    public ProgramInfoData(XmlInstructionBase pb, ItemNode paraNode, ItemNode itemModelNode) throws Exception {
        super();
        setParent(pb);
        setInstructionTask(1075);
        setPaneNumber(pb.getPaneNumber());
        setInstructModel(new ContentModel(itemModelNode, getItemDataManager()));
        itemModelNode.pushState();
        addItemData(new ParagraphData(this, paraNode, itemModelNode));
        itemModelNode.popState();
    }
}
