/*
 * Builds outline instruction data from an item node and its model node. The constructor picks the
 * model style, builds an OutlineModel, reads the children recursively (level elements become
 * LevelData and titles become TitleData), and then copies font size and colours from the parent.
 * Most layout getters read from the OutlineModel and fall back to fixed defaults when there is no
 * model. Style values come from a string-to-int map that is built lazily and shared by
 * parseStyleAttribute and styleName.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

public class OutlineData extends TableGridChoiceList {
	private boolean standAlone;
	private Color foreColor;
	private Color backColor;
	/**
	 * The default of 12 is overwritten by the parent's font size at the end of the constructor.
	 */
	private int fontSize = 12;
	private int styleId;
	private int startValue = 1;
	/**
	 * Created on first use by initStyleMap, which maps the strings "1" to "5" to the same
	 * integers.
	 */
	private java.util.HashMap<String, Integer> styleValues;
	/**
	 * Starts as 3561 at construction and becomes 3562 once a level attribute 2791 is read.
	 */
	private int outlineState;
	/**
	 * levelId and seqInLevel hold the values from the most recently read level element.
	 */
	private int levelId;
	private int seqInLevel;
	
	/**
	 * 
	 * @param iParent
	 * @param iNode
	 * @param iModelNode
	 * @param StandAlone
	 * @throws Exception
	 */
	public OutlineData(XmlInstructionBase iParent, ItemNode iNode, ItemNode iModelNode, boolean StandAlone) throws Exception{
		this.standAlone = StandAlone;
		this.setParent(iParent);
		
		iModelNode.pushState();
		this.setInstructionTask(1154);
		this.outlineState = 3561;
		// Must run before the OutlineModel is built: when a style is given, it moves the model
		// node to the outlinemodel with that style, and the model is then read from that position.
		this.checkListStyles(iNode, iModelNode);
		this.setInstructModel(new OutlineModel(iModelNode, this.getItemDataManager()));
		
		updateData(iNode, iModelNode);
		// Font size and colours are taken from the parent only after the children are read, and
		// the parent's font must be non-null here.
		fontSize = iParent.getItemFont().getSize();
		foreColor = iParent.getForeColor();
		backColor = iParent.getBackColor();
		// Restores the model node to where the caller left it, which also undoes the move made by
		// checkListStyles.
		iModelNode.popState(); 
	}

	
	/**
	 * 
	 * @param iNode
	 * @param iModelNode
	 * @throws Exception
	 */
	public void updateData(ItemNode iNode, ItemNode iModelNode) throws Exception{
		iNode.setItemAttrib();
		iNode.pushState();
		boolean more = iNode.setToChild();
	
		while(more) {
			iNode.setItemAttrib();
			switch (iNode.getTagType()) {
				case 2790:{
					
					iNode.pushState();
					updateLevelInfo(iNode, iModelNode);
					iNode.popState();
					
				}break;
				
				case 4021:{
					TitleData newData = new TitleData(this, iNode, iModelNode);
					if (newData.getInstructModel() == null) {
						// A title with no model of its own falls back to the title model of the
						// info model's display model, which is given vertical line spacing and a
						// bottom spacing of 1.
						newData.setInstructModel(getItemDataManager().getInfoModel().getItemDisplayModel().getTitleModel());
						((BlockModel) newData.getInstructModel()).setIsVerticalLineSpcing(true);
						((BlockModel) newData.getInstructModel()).setBottomSpacing(1);
					}
					addItemData(newData);
				}break;
			
			} //end of switch
			
			// Every child is also walked recursively, so level and title elements nested at any
			// depth are collected depth first in document order; a level element is both handled
			// above and searched for nested children.
			updateData(iNode, iModelNode);
			more = iNode.setToNext();
		}//end of while
		
		iNode.popState();
	}//end of updateData
	
	
	public void updateLevelInfo(ItemNode iNode, ItemNode iModelNode) throws Exception {
		iNode.setItemAttrib();
		
		for(ItemAttribute iAttribute = iNode.getFirstAttribute(); iAttribute!=null; iAttribute = iNode.getNextAttribute()) {

			switch(iAttribute.getTagType()){
			
				case 2791:{
					
					this.levelId = iAttribute.getIntValue();
					this.outlineState = 3562;
						
					// The LevelData is added first and then given this outline's point gap, top
					// spacing, margins and horizontal alignment, each taken from the OutlineModel
					// or its default.
					LevelData listData = new LevelData(this, iNode, iModelNode, true);
										
					addItemData(listData);
					listData.setPointGap(this.getPointGap());
					listData.setTopSpacing(this.getTopSpacing());
					listData.setLeftMarginPoints(this.getLeftMarginPoints());
					listData.setRightMarginPoints(this.getRightMarginPoints());
					listData.setHorizontalAlignmentType(this.getHorizontalAlignmentType());
					
				}break;
					
				case 2792:{
					this.seqInLevel = iAttribute.getIntValue();
				}break;
			
			}//end of switch
		}//end of for
	}
	
	
	/**
	 * Read through the different collections of list values to see if we can find
	 * a style value that matches the current list and model values
	 * @param iNode
	 * @param iModelNode
	 * @throws Exception 
	 */
	public void checkListStyles(ItemNode iNode, ItemNode iModelNode) throws Exception{
		String newStyle;
		iNode.setItemAttrib();
		
	
		for (ItemAttribute iAttribute = iNode.getFirstAttribute(); iAttribute != null; iAttribute = iNode.getNextAttribute()) {
		
			switch(iAttribute.getTagType()){

				case 2249:{
					// If the style attribute repeats, the last one wins.
					this.styleId = parseStyleAttribute(iAttribute);
				}break;
				
			}//end of switch()
		}//end of for() loop
		
		// Any style below 6 other than 0 triggers a lookup, including negative numbers. For
		// example, "3" gives 3, styleName returns "3", and the model node must have tag type 3561
		// and an outlinemodel with style "3" under its parent node. A value of 7 skips the lookup
		// and leaves the model node where it was.
		if(this.styleId != 0 && this.styleId < 6){
			newStyle = styleName(this.styleId);
			if( newStyle.length() <= 0) throw new Exception("Style attribute is missing"); 
			if (iModelNode.getTagType() != 3561) throw new Exception("Outline Not Defined");
			if (!iModelNode.setCurrentTag("outlinemodel", iModelNode.getParentNode().getCurrentNode(), newStyle)) throw new Exception("Outline styles do not match");
		} 
	}//end of method
	
	
	
	/** 
	 * Return the list style string that corresponds with the passed value parameter,
	 * or the value itself as a string if no style matches
	 * @param value
	 * @return
	 */
	private String styleName(int value)
	{
		String key = null;
		if (styleValues == null) {
			initStyleMap();
		}

		// Keys and values are one-to-one in the map, so at most one key matches.
		for (String currentKey : styleValues.keySet())
		{
			if (styleValues.get(currentKey)== value) 
			{
				key = currentKey;
			}
		}
		if (key == null)
		{
			// A number with no named style, such as 0 or 9, comes back as its own decimal digits.
			key = Integer.toString(value);
		}
		return key;	
	}
	
	/**
	 * 
	 * @param iAttribute
	 * @return
	 * @throws Exception
	 */
	private int parseStyleAttribute(ItemAttribute iAttribute) throws Exception {
		int result = -1;
		if (styleValues == null) {
			initStyleMap();
		}

		String strValue = iAttribute.getStringValue();

		// A named string maps straight to its value; anything else is read as an integer by the
		// attribute, so "7" becomes 7.
		if (styleValues.get(strValue) == null) {

			// not one of the named styles, read it as a number
			result = iAttribute.getIntValue();

		} else {
			result = styleValues.get(strValue);
		}
		return result;
	}
	
	private void initStyleMap() {
		styleValues = new java.util.HashMap<String, Integer>(8);
		styleValues.put("1", 1);
		styleValues.put("2", 2);
		styleValues.put("3", 3);
		styleValues.put("4", 4);
		styleValues.put("5", 5);
	}
	
	
	//OutlineData Getters and Setters
	public boolean isStandAlone(){
		return this.standAlone;
	}
	
	public Color getForeColor() {
		return this.foreColor;
	}
	
	public Color getBackColor() {
		return this.backColor;
	}
	
	public int getFontSize() {
		return this.fontSize;
	}
	
	public int getLevelID() {
		return this.levelId;
	}
	
	public int getSeqInLevel() {
		return this.seqInLevel;
	}
	
	/**
	 * Like the getters below, this reads the OutlineModel when there is one and otherwise returns
	 * a fixed default, for example 13023 for the bullet type, 1 for the point gap and 8 for the
	 * minimum long name.
	 */
	public int getBulletType() {
		//Checking model
		if (this.getInstructModel() != null)
			return ((OutlineModel) this.getInstructModel()).getBulletType();
		else
			return 13023;
	}
	
	public int getPointGap() {
		if (this.getInstructModel() != null)
			return ((OutlineModel) this.getInstructModel()).getPointGap();
		else
			return 1;
	}
	
	public float getLineSpacing() {
		if (this.getInstructModel() != null)
			return ((OutlineModel) this.getInstructModel()).getLineSpacing();
		else
			return 1;
	}
	
	public BlockModel getTitleModel(){
		if (this.getInstructModel() != null)
			return ((OutlineModel) this.getInstructModel()).getTitleModel();
		else
			return null;
	}
	
	/**
	 * A parameter of 0 selects the label cell width and 1 selects the text cell width; any other
	 * parameter, or no model, gives -1.
	 */
	public float getMinimumCellWidth(int parameter) {
		if(this.getInstructModel() != null)
			if(parameter == 0)
				return ((OutlineModel) this.getInstructModel()).getLabelCellWidth();
			else if(parameter == 1)
				return ((OutlineModel) this.getInstructModel()).getTextCellWidth();
			else
				return -1;
		else
			return -1;
	}
	
	public int getPunctuationType() {
		if (this.getInstructModel() != null)
			return ((OutlineModel) this.getInstructModel()).getPunctuationType();
		else
			return 10004;
	}
	
	public int getMinSpacing() {
		if (this.getInstructModel() != null)
			return ((OutlineModel) this.getInstructModel()).getMinSpacing();
		else
			return 5;// default should be 5
	}
	
	public int getMinLongName() {
		if (this.getInstructModel() != null)
			return ((OutlineModel) this.getInstructModel()).getMinLongName();
		else
			return 8;
	}
	
	public float getHeaderCellWidth()
	{
        return 0;
	}
	
	public float getResponseCellWidth()
	{
        return 0;
	}
	
	public int getHorizontalCellGap()
	{
        if (this.getInstructModel() != null)
        	return ((OutlineModel) this.getInstructModel()).getHorizontalCellGap();
        return -1;
	}
	
	public int getVeritcalCellGap() {
        return -1;
	}
	
	public float getLineLeadingSpacing(){
		if(this.getInstructModel() !=null)
			return ((OutlineModel) this.getInstructModel()).getLineLeadingSpacing();
		else
			return 0;
	}
	
	public boolean isAutoLineLeading(){
		if(this.getInstructModel() !=null)
			return ((OutlineModel) this.getInstructModel()).isAutoLineLeading();
		else
			return true;	
	}
	
	public boolean isEvenSpaceLineLeading(){
		if(this.getInstructModel() !=null)
			return ((OutlineModel) this.getInstructModel()).isEvenSpaceLineLeading();
		else
			return true;
	}
	
	public boolean isUpperCase() {
		return ((OutlineModel) this.getInstructModel()).isUpperCase();
	}
	
	public boolean isOrdered() {
		if (this.getInstructModel() != null)
			return ((OutlineModel) this.getInstructModel()).isOrdered();
		else
			return false;
	}
	
	public boolean isFilled() {
		return  ((OutlineModel) this.getInstructModel()).isFilled();
	}
	
	public String getPunctuationString() {
		if(this.getInstructModel() != null)
			return ((OutlineModel) this.getInstructModel()).getPunctuationString();
		else
			return null;
	}
	
	/**
	 * Returns the fore colour of the model's box, or null when the model, the box or the colour is
	 * missing.
	 */
	public Color getColor(){
		if(this.getInstructModel() != null)
			if(((OutlineModel) this.getInstructModel()).getBoxModel() != null)
				if(((OutlineModel) this.getInstructModel()).getBoxModel().getForeColor() != null)
					return((OutlineModel) this.getInstructModel()).getBoxModel().getForeColor();
				else
					return null;
			else
				return null;
		else
			return null;
	}
	
	public boolean isVariableCellHeight() {
		if(this.getInstructModel() != null)
			return ((OutlineModel) this.getInstructModel()).isVariableCellHeight();
		else
			return true;
	}
	
	/**
	 * Starts from the inherited item font. If the model has a label punctuation font, each
	 * property flagged as inherited is copied onto it from the item font: the name only when the
	 * item font has one, and the size only when it is not -1. Without a model font, the item font
	 * itself is returned.
	 */
	public ItemFont getLabelPunctuationFont() {
		ItemFont face = super.getItemFont(); 
		if(this.getInstructModel() != null && ((OutlineModel) this.getInstructModel()).getLabelPunctuationFont() != null){
			face = ((OutlineModel) this.getInstructModel()).getLabelPunctuationFont();
			if (face.isInheritFaceName() && super.getItemFont().getFontName() != null) {
				face.setFontName(super.getItemFont().getFontName());
			}

			if (face.isInheritSize() && super.getItemFont().getSize() != -1) {
				face.setFontSize(super.getItemFont().getSize());
			}

			if (face.isInheritStyle()) {
				face.setFontItalic(super.getItemFont().isItalic());
			}

			if (face.isInheritWeight()) {
				face.setFontBold(super.getItemFont().isBold());
			}
			
			return face;	
		}
		else 
			return face;
	}
	
	/**
	 * Outlines never report a border, whatever the inherited behaviour.
	 */
	@Override
	public boolean hasBorder(){
		return false;
	}
	
	public float getHangingIndent(){
		if(this.getInstructModel() != null)
			return ((OutlineModel) this.getInstructModel()).getHangingIndent();
		else 
			return 0;
	}
	
	public float getTopSpacing(){
		if(this.getInstructModel() != null)
			return ((OutlineModel) this.getInstructModel()).getTopSpacing();
		else
			return 1;
	}

	public float getRightMarginPoints(){
		if(this.getInstructModel() != null)
			return ((OutlineModel) this.getInstructModel()).getRightMarginPoints();
		else
			return 1;
	}
	
	/**
	 * A left margin of 0 in the model is reported as 1, the same as the no-model default; a model
	 * value of 12 is returned as 12.
	 */
	public float getLeftMarginPoints(){
		if(this.getInstructModel() != null)
			if(((OutlineModel) this.getInstructModel()).getLeftMarginPoints() != 0)
				return ((OutlineModel) this.getInstructModel()).getLeftMarginPoints();
			else
				return 1;
		else
			return 1;
	}

	public int getHorizontalAlignmentType(){
		if(this.getInstructModel() != null){
			// Read through the BoxInstructModel's box; 6002 is returned when there is no model, no
			// box, or no horizontal alignment.
			BoxModel box = ((BoxInstructModel) this.getInstructModel()).getBoxModel();
			if (box != null && box.getHorizontalAlignment() != null)
			{
				return box.getHorizontalAlignment().getAlignmentType();
			}
			else
			{
				return 6002;
			}
		}
		else
			return 6002;
	
	}
	
}
