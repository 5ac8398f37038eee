package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.awt.Font;

/**
 * This instruction is used to represent the paraphrase for multiple choice items
 */

public class Paraphrase extends XmlInstructionBoxBase{
	
	private XmlInstructionBase choiceList;
	
	/**
	 * Copies the base state and the choice list; the source's choice list must be non-null or the
	 * copy fails.
	 */
	public Paraphrase(Paraphrase paraphrase) throws Exception
	{
		super(paraphrase);	
		choiceList = new XmlInstructionBase(paraphrase.choiceList);
	}


	
	public Paraphrase(XmlInstructionBase parent, ItemNode itemNode, ItemNode modelNode) throws Exception
	{			
		updateData(parent, itemNode, modelNode);
		
		//set the instruction task so that the handler will know what to do with this instruction
		setInstructionTask(1023);
	}
	
	/**
	 * Builds the paraphrase from an already parsed model instead of reading model data; the pane
	 * number follows the model when one is given.
	 */
	public Paraphrase(XmlInstructionBase parent, ContentModel model)
	{
		setInstructModel(model);
		if(getInstructModel()!=null)
			setPaneNumber(((ContentModel)getInstructModel()).getPaneNumber());
		//set the instruction task so that the handler will know what to do with this instruction
		setInstructionTask(1023);	
	}
	
	public void updateData(XmlInstructionBase parent,
			ItemNode itemData,
			ItemNode modelData) throws Exception {

		// Only the model data is read here; the parent and item data are not used.
		setInstructModel(new ContentModel(modelData, this.getItemDataManager()));
		
	}
	
	
	/**
	 * Method to get the choicelist data
	 */
	public XmlInstructionBase getChoiceList()
	{
		return choiceList;
	}
	
	/**
	 * Method to set the choice list
	 * @param cl the choice list
	 */
	public void setChoiceList(ChoiceList cl)
	{
		choiceList = cl;
	}

	
	/**
	 * Overidden method for drawing boxes, so that the paraphrase get drawn on all modes
	 * @return true
	 */
	public boolean isIncluded()
	{
		return true;
	}
	
	@Override
	public Color getBorderColor() {
		return Color.black;
	}

	@Override
	public int getBorderWidth() {
		return 1;
	}

	@Override
	public int getBorderType() {
		return 15002;
	}

	
	@Override
	public boolean isSizeToContent() {
		return true;
	}

	@Override
	public int getHorizontalAlignmentType() {
		return 6002;
	}

	/**
	 * A font set on the box model wins; otherwise the parent's font is made bold, keeping italic
	 * if it had it.
	 */
	@Override
	public ItemFont getItemFont() {
		
		if (this.getInstructModel() != null && ((BoxInstructModel)this.getInstructModel()).getBoxModel()!=null 
				&& ((BoxInstructModel)this.getInstructModel()).getBoxModel().getItemFont()!=null) {
			return ((BoxInstructModel)this.getInstructModel()).getBoxModel().getItemFont();
		}
		
		if (getParent() != null) {
			ItemFont parentFont = getParent().getItemFont();
			if (parentFont != null) {
				if (parentFont.getStyle() == Font.PLAIN) {
					// Plain becomes bold and italic becomes bold italic; a style already bold is
					// returned as it is.
					return  new ItemFont(parentFont.getFontName(), Font.BOLD, parentFont.getSize());
				} else if (parentFont.getStyle() == Font.ITALIC) {
					return  new ItemFont(parentFont.getFontName(), Font.BOLD + Font.ITALIC, parentFont.getSize());
				} else
					return parentFont;
			}
		}
		// Reached when there is neither a model font nor a parent font.
		return DEFAULT_ITEM_FONT;
	}

	@Override
	public Color getBackColor() {
		return new Color(204,204,255);
	}

	@Override
	public Color getForeColor() {
		return Color.black;		
	}

	@Override
	public int getVerticalAlignmentType() {
		return 6002;
	}

	@Override
	public float getInnerTopSpacing() {
		return 0;
	}

	@Override
	public float getInnerBottomSpacing() {
		return 0;
	}

	@Override
	public float getRightMarginPoints() {
		return 0;
	}

	@Override
	public float getLeftMarginPoints() {
		return 0;
	}

	@Override
	public boolean isInnerLineSpacing() {	
		return false;
	}
	
	@Override
	public boolean isInnerPointSpacing() {	
		return true;
	}

	@Override
	public boolean isOuterPointSpacing() {
		return true;
	}

	@Override
	public boolean isOuterLineSpacing() {
		return false;
	}

	@Override
	public float getOuterTopSpacing() {
		return 0;
	}

	@Override
	public float getOuterBottomSpacing() {
		return 0;
	}
	
	/**
	 * Returns only the label, with no choice data.
	 */
	@Override
	public String toString(){
		
		return "Paraphrase : ";
		
	}
}
