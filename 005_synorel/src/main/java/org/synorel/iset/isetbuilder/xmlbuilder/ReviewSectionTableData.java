/*
 * Builds the data side of a review section table. The constructor first parses the matching review
 * section model from the instruction-model tree and copies its pane number, then walks the item
 * node's children to add voice, explanatory text, column and sort-graphic data. Each column case
 * points the model cursor at a named model tag, creates a ReviewColumnData with its own column
 * code, and restores the cursor. After the walk, three paraphrase cells are created that reuse the
 * section model's paraphrase content models, and the remaining getters read layout values, row
 * colors and borders from that model with defaults when a part is missing.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;

public class ReviewSectionTableData extends XmlInstructionBoxBase
{
	private GraphicData sortUpGraphic;
	private GraphicData sortDownGraphic;
	private XmlInstructionBoxBase sectionParaphraseData;
	private XmlInstructionBoxBase setParaphraseData;
	private XmlInstructionBoxBase groupParaphraseData;
	
	public ReviewSectionTableData(XmlInstructionBase parent,ItemNode node, ItemNode instructModelNode) throws Exception
	{
		this.setParent(parent);
		this.setInstructionTask(1103);
		instructModelNode.pushState();
		// Moves the model cursor to the reviewsectionmodel tag, starting from the current node;
		// the pop afterwards puts it back so the column lookups in updateData start from the same
		// place.
		instructModelNode.setCurrentTag("reviewsectionmodel", instructModelNode.getCurrentNode());
	
		// The model must be set before updateData runs, because the paraphrase cells built at the
		// end of updateData read from it.
		setInstructModel(new ReviewSectionModel(instructModelNode,this.getItemDataManager()));	
		instructModelNode.popState();
		setPaneNumber(((ReviewSectionModel)getInstructModel()).getPaneNumber());
	
		updateData(node, instructModelNode);
	}

	public void updateData(ItemNode node, ItemNode instructModelNode) throws Exception
	{
		node.pushState();
		for(boolean result = node.setToChild(); result ; result = node.setToNext())
		{
			switch (node.getTagType())
			{
			case 2698: //choose the correct voice
				// This voice object only serves to read the voice attributes and is never added.
				// Its gender picks the task code of the voice item that is added (1125, 1126 or
				// 1127); any other gender adds nothing.
				XmlVoiceInstructionBase xmlVoice = new XmlVoiceInstructionBase(this,1115);
				xmlVoice.updateVoiceAttributes(node);
				if(xmlVoice.getVoiceGender()==VoiceInstructionBase.VoiceGenderEnum.TestingVoice)
				{//this is a testing voice
					this.addItemData(new XmlVoiceInstructionBase(this, 1125));
				}
				else if(xmlVoice.getVoiceGender()==VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice)
				{//this is a directions voice
					this.addItemData(new XmlVoiceInstructionBase(this, 1126));
				}
				else if(xmlVoice.getVoiceGender()==VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice)
				{//this is an answer choice voice
					this.addItemData(new XmlVoiceInstructionBase(this, 1127));
				}
				break;
			case 2714: // explanatory text
				this.addItemData(new XmlVoiceExplanatoryTextData(this, 1119, node));
				break;
			case 3459: // item number column
				// Each column case repeats this pattern with its own model tag and column code,
				// from 201 to 205; push and pop keep the model cursor from drifting between
				// siblings.
				instructModelNode.pushState();
				instructModelNode.setCurrentTag("reviewitemnumbermodel",instructModelNode.getCurrentNode());
				ReviewColumnData itemNumberData = new ReviewColumnData(this,node,instructModelNode, 201);
				addItemData(itemNumberData);
				instructModelNode.popState();
				break;
			case 3460: // paraphrase column
				instructModelNode.pushState();
				instructModelNode.setCurrentTag("reviewitemparaphrasemodel",instructModelNode.getCurrentNode());
				ReviewColumnData paraphraseData = new ReviewColumnData(this,node,instructModelNode, 202);
				addItemData(paraphraseData);
				instructModelNode.popState();
				break;
			
			case 3461: // status column
				instructModelNode.pushState();
				instructModelNode.setCurrentTag("reviewstatusmodel",instructModelNode.getCurrentNode());
				ReviewColumnData statusData = new ReviewColumnData(this,node,instructModelNode, 203);
				addItemData(statusData);
				instructModelNode.popState();
				break;
			case 3462: // marked column
				instructModelNode.pushState();
				instructModelNode.setCurrentTag("reviewmarkedmodel",instructModelNode.getCurrentNode());
				ReviewColumnData markedData = new ReviewColumnData(this,node,instructModelNode, 204);
				addItemData(markedData);
				instructModelNode.popState();
				break;
			case 2731: // score column
				instructModelNode.pushState();
				instructModelNode.setCurrentTag("reviewscoremodel",instructModelNode.getCurrentNode());
				ReviewColumnData scoreData = new ReviewColumnData(this,node,instructModelNode, 205);
				addItemData(scoreData);
				instructModelNode.popState();
				break;
			case 2663: // sort graphics
				this.updateSortGraphics(node);
				break;
			}
		}
		node.popState();

		//Create the paraphrase data sectionparaphrasemodel, groupparaphrasemodel, setparaphrasemodel
		if (getInstructModel() != null) 
		{
			// Each cell gets task 1062 and the matching paraphrase model, which is null when the
			// section model had no such child.
			sectionParaphraseData = new CellData(this, 1062);
			sectionParaphraseData.setInstructModel(((ReviewSectionModel) getInstructModel()).getSectionParaphraseModel());
	
			setParaphraseData = new CellData(this, 1062);
			setParaphraseData.setInstructModel(((ReviewSectionModel) getInstructModel()).getSetParaphraseModel());
	
			groupParaphraseData = new CellData(this, 1062);
			groupParaphraseData.setInstructModel(((ReviewSectionModel) getInstructModel()).getGroupParaphraseModel());
		}

	}

	/**
	 * Reads the up and down sort graphics from the children and marks each as inline, with no
	 * model node passed. A missing child leaves that graphic null, and a repeated one replaces the
	 * earlier graphic.
	 */
	public void updateSortGraphics(ItemNode node) throws Exception 
	{
		node.pushState();
		for(boolean result = node.setToChild(); result ; result = node.setToNext())
		{
			switch (node.getTagType())
			{
			case 2664: // sort up graphic
				this.sortUpGraphic = new GraphicData(this, node, null);
				this.sortUpGraphic.setIsInLine(true);
				break;
			
			case 2665: // sort down graphic
				this.sortDownGraphic = new GraphicData(this, node, null);
				this.sortDownGraphic.setIsInLine(true);
				break;
			}//switch
		}//for
		node.popState();
	}

	public int getHorizontalCellGap() 
	{
		// Without a model the gap is 0; with one it is whatever ReviewSectionModel holds, which
		// starts at -1.
		if(getInstructModel() != null )
			return ((ReviewSectionModel)this.getInstructModel()).getHorizontalCellGap();
		
		return 0;
	}

	public int getNumberofReviewTables() 
	{
		// The fallback of 1 matches the model's own default, so a missing model and a missing
		// attribute give the same count.
		if(getInstructModel() != null)
			return ((ReviewSectionModel)getInstructModel()).getNumberofReviewTables();
		
		return 1;
	}

	public int getInnerTableSpace() 
	{
		if(getInstructModel() != null)
			return ((ReviewSectionModel)getInstructModel()).getInnerTableSpace();
		return 0;
	}
	
	public int getVeticalCellGap() 
	{
		if(getInstructModel() != null)
			return ((ReviewSectionModel)getInstructModel()).getVeticalCellGap();
		return 0;
	}

	public XmlInstructionBoxBase getSectionParaphraseData() 
	{
		return sectionParaphraseData;
	}

	public XmlInstructionBoxBase getsetParaphraseData() 
	{
		return setParaphraseData;
	}

	public XmlInstructionBoxBase getGroupParaphraseData() 
	{
		return groupParaphraseData;
	}
	
	//review row model
	public Color getSelecatableForeColor() throws Exception
	{
		// Each row color getter falls back to the shared default fore or back color when the
		// section model or its row model is absent; the border getters below return null in that
		// case.
		if(getInstructModel() != null)
		{
			ReviewRowModel reviewRowModel = ((ReviewSectionModel)getInstructModel()).getReviewRowModel();
			if( reviewRowModel != null)
				return reviewRowModel.getSelecteableForeColor();
		}
		
		return DEFAULT_FORE_COLOR;
	}
	
	public Color getSelectableBackColor() 
	{
		if(getInstructModel() != null)
		{
			ReviewRowModel reviewRowModel = ((ReviewSectionModel)getInstructModel()).getReviewRowModel();
			if( reviewRowModel != null)
				return reviewRowModel.getSelectableBackColor();
		}
		
		return DEFAULT_BACK_COLOR;
	}

	public Color getUnSelectableForeColor() throws Exception 
	{
		if(getInstructModel() != null)
		{
			ReviewRowModel reviewRowModel = ((ReviewSectionModel)getInstructModel()).getReviewRowModel();
			if( reviewRowModel != null)
				return reviewRowModel.getUnSelectableForeColor();
		}
		
		return DEFAULT_FORE_COLOR;
	}

	public Color getUnSelecatableBackColor() 
	{
		if(getInstructModel() != null)
		{
			ReviewRowModel reviewRowModel = ((ReviewSectionModel)getInstructModel()).getReviewRowModel();
			if( reviewRowModel != null)
				return reviewRowModel.getUnSelectableBackColor();
		}
		
		return DEFAULT_BACK_COLOR;
	}
	
	public Color getHighlightedForeColor() throws Exception
	{
		if(getInstructModel() != null)
		{
			ReviewRowModel reviewRowModel = ((ReviewSectionModel)getInstructModel()).getReviewRowModel();
			if( reviewRowModel != null)
				return reviewRowModel.getHighlightForeColor();
		}
		
		return DEFAULT_FORE_COLOR;
	}
	
	public Color getHighlightedBackColor() 
	{
		if(getInstructModel() != null)
		{
			ReviewRowModel reviewRowModel = ((ReviewSectionModel)getInstructModel()).getReviewRowModel();
			if( reviewRowModel != null)
				return reviewRowModel.getHighlightBackColor();
		}
		
		return DEFAULT_BACK_COLOR;
	}

	public ItemBorder getHighlightedBorder() 
	{
		if(getInstructModel() != null)
		{
			ReviewRowModel reviewRowModel = ((ReviewSectionModel)getInstructModel()).getReviewRowModel();
			if( reviewRowModel != null)
				return reviewRowModel.getHighlightBorder();
		}
		
		return null;
	}
	
	// data cell border
	public ItemBorder getDataCellBorder() 
	{
		if(getInstructModel() != null)
		{
			// The data cell border comes from the column model, not the row model.
			ReviewColumnModel reviewColumnModel = ((ReviewSectionModel)getInstructModel()).getReviewColumnModel();
			if( reviewColumnModel != null)
				return reviewColumnModel.getItemBorder();
		}
		
		return null;
	}

	public GraphicData getSortUpGraphic() 
	{
		return sortUpGraphic;
	}

	public GraphicData getSortDownGraphic() 
	{
		return sortDownGraphic;
	}
}
