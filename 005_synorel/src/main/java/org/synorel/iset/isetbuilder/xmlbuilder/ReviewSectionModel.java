/*
 * Builds the layout model for a review section from a tree of tagged item nodes. The inherited
 * pane attributes are read first, then the section's own integer attributes, then child tags that
 * supply a review table (column and row models) and three paraphrase content models. Each walk
 * over the node brackets its cursor moves with pushState/popState, so the caller's position is
 * back on the same node afterwards. Callers reach the parsed parts through package-private
 * getters.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class ReviewSectionModel extends PaneModel 
{
	private int horizontalCellGap = -1;
	private int verticalCellGap = -1;
	private ReviewRowModel reviewRowModel;
	private ReviewColumnModel reviewColumnModel;
	private ContentModel sectionParaphraseModel;
	private ContentModel groupParaphraseModel;
	private ContentModel setParaphraseModel;
	/**
	 * Stays at one table when the node carries no 2696 attribute.
	 */
	private int numberOfReviewTables = 1;
	private int innerTableSpace;
	
	public ReviewSectionModel(ItemNode node, ItemDataManager itemDataManager) throws Exception
	{	
		updateData(node, itemDataManager);
	}

	@Override
	public void updateData(ItemNode node, ItemDataManager itemDataManager)
			throws Exception 
	{
		// update base class attributes
		node.pushState();
		// The base parse moves the same cursor, so saving and restoring it lets the attribute scan
		// and the child walk below start from this section node again.
		super.updateData(node, itemDataManager);
		node.popState();
		
		// get the reviewsectionmodel attributes
		node.setItemAttrib();
		// Attributes with any other tag are ignored, and a repeated tag overwrites the earlier
		// value.
		for(ItemAttribute nextItemAttribute = node.getFirstAttribute(); nextItemAttribute != null; nextItemAttribute = node.getNextAttribute())
		{
			switch(nextItemAttribute.getTagType())
			{
				case 2696: // number of tables
					this.numberOfReviewTables = nextItemAttribute.getIntValue();
					break;
				case 2697: // inner table space
					this.innerTableSpace = nextItemAttribute.getIntValue();
					break;
			}//switch
		}//for
		
		node.pushState();
		// setToChild moves to the first child and setToNext to each following sibling until it
		// returns false; the outer pop then returns the cursor to the section node.
		for(boolean result = node.setToChild(); result ; result = node.setToNext())
		{
			switch (node.getTagType())
			{
			 case 3475: // review table model
				 node.pushState();
				 parseReviewTable(node);
				 node.popState();
			 	 break;		
			 case 3476: // section paraphrase model
				// A paraphrase tag without a 3480 child passes null here, which clears any model
				// set earlier.
				setSectionParaphraseModel(this.parseParaphraseModel(node));
				break;
			 case 3477: // group paraphrase model
				 setGroupParaphraseModel(this.parseParaphraseModel(node));
				break;
			 case 3478: // set paraphrase model
				 setSetParaphraseModel(this.parseParaphraseModel(node));
				break;
			 // Sequence-number children go to the inherited parser, which also needs the data
			 // manager.
			 case 3001: parseInPaneSequenceNumber(node, itemDataManager);
			}//switch
		}//for
		node.popState();
		
	}

	/**
	 * Creates a box model only if none exists yet, then reads column and row models from the
	 * table's children. A repeated child replaces the earlier model, and a missing one leaves the
	 * field as it was.
	 */
	public void parseReviewTable(ItemNode node) throws Exception 
	{
		if(getBoxModel() == null)
			setBoxModel(new BoxModel());
		
		node.pushState();
		for(boolean result = node.setToChild(); result ; result = node.setToNext())
		{
			switch (node.getTagType())
			{
			case 3481: // column model
				reviewColumnModel = new ReviewColumnModel(node);
				break;
			
			case 3482: setReviewRowModel(new ReviewRowModel(node)); // row model
				break;
			}//switch
		}//for
		node.popState();
		
	}

	/**
	 * Returns the ContentModel built from the last 3480 child, or null when there is none.
	 */
	public ContentModel parseParaphraseModel(ItemNode node) throws Exception
	{
		ContentModel paraphraseModel = null;
		node.pushState();
		for(boolean result = node.setToChild(); result ; result = node.setToNext())
		{
			switch (node.getTagType())
			{
				case 3480: // paraphrase model
					paraphraseModel = new ContentModel(node);
					break;
			}
		}
		
		node.popState();
		return paraphraseModel;
	}

	public int getNumberofReviewTables() 
	{
		return numberOfReviewTables;
	}

	public int getInnerTableSpace() 
	{	
		return innerTableSpace;
	}

	public int getHorizontalCellGap() 
	{	
		return horizontalCellGap;
	}

	public int getVeticalCellGap() 
	{	
		return verticalCellGap;
	}

	ReviewRowModel getReviewRowModel() 
	{
		return reviewRowModel;
	}
	
	ReviewColumnModel getReviewColumnModel()
	{
		return reviewColumnModel;
	}

	void setReviewRowModel(ReviewRowModel reviewRowModel) 
	{
		this.reviewRowModel = reviewRowModel;
	}

	ContentModel getSectionParaphraseModel() 
	{
		return sectionParaphraseModel;
	}

	void setSectionParaphraseModel(ContentModel sectionParaphraseModel) 
	{
		this.sectionParaphraseModel = sectionParaphraseModel;
	}

	ContentModel getGroupParaphraseModel() 
	{
		return groupParaphraseModel;
	}

	void setGroupParaphraseModel(ContentModel groupParaphraseModel) 
	{
		this.groupParaphraseModel = groupParaphraseModel;
	}

	ContentModel getSetParaphraseModel() 
	{
		return setParaphraseModel;
	}

	void setSetParaphraseModel(ContentModel setParaphraseModel) 
	{
		this.setParaphraseModel = setParaphraseModel;
	}
}
