/*
 * Builds a company-info instruction with task 1074 on the parent's pane. Its ContentModel is read
 * from the format node, and its single paragraph is built from the item node.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class CompanyInfoData extends XmlInstructionBoxBase
{

    public CompanyInfoData(XmlInstructionBase parent, ItemNode itemNode, ItemNode fmtNode)
        throws Exception
    {
        setParent(parent);
        setInstructionTask(1074);
        setPaneNumber(parent.getPaneNumber());
        ContentModel companyInfoModel = new ContentModel(fmtNode, getItemDataManager());
        setInstructModel(companyInfoModel);
        // The format cursor is pushed around ParagraphData so that the paragraph's cursor moves do
        // not leak back.
        fmtNode.pushState();
        addItemData(new ParagraphData(this, itemNode, fmtNode));
        fmtNode.popState();
    }
}
