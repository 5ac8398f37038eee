/*
 * Builds a response follow-up direction whose format comes from the responsefollowupmodel tag,
 * which both building constructors require and report as missing with an exception. One
 * constructor builds only the model, with task 1129. The other first reads item content through
 * DirectionData, with task 1007. In both, the pane number is copied from the resulting
 * PostResponseModel.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.IOException;

public class PostResponse extends DirectionData {
	private ParagraphData paragraphData;

	public PostResponse(PostResponse postResponse) throws Exception {
		super(postResponse);
		paragraphData = new ParagraphData(postResponse.paragraphData);
	}
	
	public PostResponse(XmlInstructionBase parent, ItemNode modelData) throws IOException, Exception 
	{				
		setParent(parent);
		setInstructionTask(1129);
		if (!modelData.setCurrentTag("responsefollowupmodel")) {
			throw new Exception ("Required Tag <responsefollowupmodel> missing from format file");
		}
		setInstructModel(new PostResponseModel(modelData, getItemDataManager(), getDefaultParagraphModel()));
		if(getInstructModel()!=null)
			setPaneNumber(((PostResponseModel)getInstructModel()).getPaneNumber());
	}
	
	public PostResponse(XmlInstructionBase parent, ItemNode itemData, ItemNode modelData) throws IOException, Exception 
	{		
		setParent(parent);
		setInstructionTask(1007);
		updateData(itemData, modelData);
		if (!modelData.setCurrentTag("responsefollowupmodel")) {
			throw new Exception ("Required Tag <responsefollowupmodel> missing from format file");
		}
		setInstructModel(new PostResponseModel(modelData, getItemDataManager(), getDefaultParagraphModel()));
		if(getInstructModel()!=null)
			setPaneNumber(((PostResponseModel)getInstructModel()).getPaneNumber());
	}
	
	/**
	 * Stores the data from the item file 
	 * @param itemData - item data
	 * @param modelData - model data
	 */
	@Override
	public void updateData(ItemNode itemData, ItemNode modelData) throws IOException, Exception
	{			
		// The item cursor is pushed around the superclass read so the caller's position in
		// itemData is restored afterward. The model cursor is moved to responsefollowupmodel first
		// so the superclass reads from it.
		itemData.pushState();
		if (!modelData.setCurrentTag("responsefollowupmodel")) {
			throw new Exception ("Required Tag <responsefollowupmodel> missing from format file");
		}
		super.updateData(itemData, modelData);		
		itemData.popState();
	}

	@Override
	public boolean isBottomDirection() {
		return false;
	}
}
