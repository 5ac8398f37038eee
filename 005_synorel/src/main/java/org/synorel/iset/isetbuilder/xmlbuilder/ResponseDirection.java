/*
 * Builds a response direction on top of DirectionData's reading. It adds a template check, its own
 * instruction task and pane number, and a top or bottom placement that applies only to the first
 * direction in a pane.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class ResponseDirection extends DirectionData
{

	//Copy Constructor
	public ResponseDirection(ResponseDirection p_oResponseDirection)throws Exception
    {
		super(p_oResponseDirection);

	}
	public ResponseDirection( XmlInstructionBase p_oParent, ItemNode p_oParentXMLNode,ItemNode p_oTemplateXMLNode)throws Exception
	{

		setParent(p_oParent);

		// Throws before any model is built when the template lacks this model tag.
		if(!p_oTemplateXMLNode.setCurrentTag("responsedirectionmodel"))
			throw new Exception("Error: Tag responsedirectionmodel not found in format file");
		setInstructModel(new ResponseDirectionModel(p_oTemplateXMLNode,getItemDataManager(),getDefaultParagraphModel()));

		if(getInstructModel() != null)
			setPaneNumber(((DirectionModel)getInstructModel()).getPaneNumber());
		setParent(p_oParent);
		setInstructionTask(1128);
		updateData(p_oParentXMLNode,p_oTemplateXMLNode);

    }


	protected void updateData(ItemNode p_oParentXMLNode,ItemNode p_oTemplateXMLNode)throws Exception
	{
		super.updateData(p_oParentXMLNode, p_oTemplateXMLNode);
	}
	public boolean isTopDirection()
	{
		// A first-in-pane direction counts as top exactly when the base class does not place it at
		// the bottom; any later direction is neither top nor bottom.
		if(getInPaneSeqNumber()==0)
			return  !super.isBottomDirection();
		else
			return false;

	}
	public boolean isBottomDirection()
	{
		if(getInPaneSeqNumber()==0)
			return super.isBottomDirection();
		else
			return false;
	}
}
