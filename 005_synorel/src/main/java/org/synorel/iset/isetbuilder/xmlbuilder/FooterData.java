/*
 * Builds a footer box that takes its parent's pane number and a HeaderFooterModel built from the
 * input node together with the default paragraph model. It holds exactly one ParagraphData parsed
 * from the data node, uses outer line spacing and reports a top spacing of 2.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class FooterData extends XmlInstructionBoxBase
{

    // ************************
    // Constructors
    // ************************

    public FooterData(XmlInstructionBase parent, ItemNode dataNode, ItemNode inputTagNode) throws Exception
    {
        this.setParent(parent);

        this.setInstructionTask(1064);

        this.setPaneNumber(parent.getPaneNumber());

        this.setInstructModel(new HeaderFooterModel(inputTagNode, this.getDefaultParagraphModel()));

        // pushState and popState keep the paragraph's moves on the input node from changing the
        // caller's position.
        inputTagNode.pushState();

        this.addItemData(new ParagraphData(this, dataNode, inputTagNode));
        inputTagNode.popState();
    }

    @Override
	public boolean isOuterLineSpacing()
    {
        return true;
    }

    @Override
	public float getOuterTopSpacing()
    {
        return 2;
    }


}
