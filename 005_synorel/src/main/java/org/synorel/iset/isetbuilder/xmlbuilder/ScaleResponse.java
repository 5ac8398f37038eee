/*
 * Reads a multiple-choice scale response from the node, then attaches a ResponseGroupModel only
 * when a model node is given, so getChoiceListModel returns null without one.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class ScaleResponse extends MultiChoiceResponse
{
	public ScaleResponse(ScaleResponse scaleResponse) throws Exception 
	{
		super(scaleResponse);
	}

	public ScaleResponse(ItemNode node, ItemNode instructModelNode, int characterWidth, int characterHeight, ItemDataManager itemDataManager) throws Exception  
	{
		updateData(node, characterWidth,characterHeight);
		if(instructModelNode!=null)
			setInstructModel(new ResponseGroupModel(instructModelNode,itemDataManager));
	}
	
	@Override
	public ChoiceListModel getChoiceListModel() 
	{
		if(this.getInstructModel() != null)
			return ((ResponseGroupModel)getInstructModel()).getChoiceListModel();
		
		return null;
	}
}
