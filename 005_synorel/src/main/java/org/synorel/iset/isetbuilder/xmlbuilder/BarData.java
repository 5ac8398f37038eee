package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

/**
 * <code> BarData</code> class defines the ITS <code>DATA_ITEM</code> tag 
 * for a bar histogram.
 * @see         org.synorel.iset.isetbuilder.xmlbuilder.GridRow, org.synorel.iset.isetbuilder.xmlbuilder.ChoiceF.
 */
public class BarData extends XmlInstructionBase implements ChoiceF {
	/**
	 * One bar of a histogram; a bar is selectable only when it has a choice child tag.
	 */
	private boolean selectable;
	private int numericIdentifier;
	private int keySize;
	private int barSize;
	
	/**
	 * Constructs a <code> BarData</code> object. 
	 * @param parent parent object
	 * @param node node containing the ITS choice data
	 * @param modelData node containing  model information
	 */
	public BarData(XmlInstructionBase parent, ItemNode node, ItemNode modelData) throws Exception{
		setParent(parent);
		// A bar with no choice tag stays unselectable and is reported as preselected.
		this.selectable = false; // false until a choice tag is found
		setInstructionTask(1085);

		if(parent!=null){
			// The parent's model is shared only when it is a BarModel; otherwise the color getters
			// fall back to the foreground color.
			if(parent.getInstructModel()!=null&&parent.getInstructModel() instanceof BarModel)
				this.setInstructModel(parent.getInstructModel());
			setPaneNumber(parent.getPaneNumber());
		}
		updateData(node, modelData);
	}
	
	/**
	 * Updates the instructional object
	 * @param node node containing the ITS choice data
	 * @param modelData the node containing the model for the object
	 */
	public void updateData(ItemNode node, ItemNode modelData) throws Exception{
		node.setItemAttrib();
		ItemAttribute attrib = node.getFirstAttribute();
		while(attrib!=null){
			switch (attrib.getTagType()) {
				case 2304:
					numericIdentifier = attrib.getIntValue();
					break;
				case 2006:
					barSize = attrib.getIntValue();
					break;

			}
			attrib = node.getNextAttribute();
		}				
		node.pushState();	
		boolean found = node.setToChild();
		while(found==true){				
			switch (node.getTagType()){
				case 2007: // choice
					selectable = true;
					// The key size is read from the choice tag, so an unselectable bar keeps key
					// size 0.
					updateKeySize(node);
					break;
				case 2133:
					modelData.pushState();
					// A label needs the bar model tag; the model node is restored after each
					// label.
					if(modelData.setCurrentTag("histogrambarmodel"))
						addItemData(new LabelData(this, node, modelData));
					else
						throw new Exception("Tag not found: histogrambarmodel");
					modelData.popState();
				break;
			}
			found = node.setToNext();
		}
		node.popState();
	}
	
	private void updateKeySize(ItemNode node) {
		node.setItemAttrib();
		ItemAttribute attrib = node.getFirstAttribute();
		while(attrib!=null){
			switch (attrib.getTagType()) {
				case 2008:
					keySize = attrib.getIntValue();
					break;
			}
			attrib = node.getNextAttribute();
		}
	}

	/**
	 * Gets the numeric identifier for the grid choice
	 * @return the grid choice's identifier
	 */
	public int getNumericIdentifier(){
		return numericIdentifier;
	}

	/**
	 * If the method returns true, the grid choice is preselected. Operates opposite to isSelectable()
	 * @return true if the grid choice is preselected
	 */
	public boolean isPreselected(){
		return !selectable;
	}

	/**
	 * If the method returns true, the grid choice is selectable. Operates opposite to isPreselected().
	 * @see org.synorel.iset.isetbuilder.xmlbuilder.ChoiceF
	 * @return true if the grid choice is selectable
	 */
	public boolean isSelectable(){
		return selectable;
	}
	

	/**
	 * Return the size of the choice key square
	 */
	public int getKeySize() {
		return keySize;
	}

	/**
	 * Return the size of the bar
	 */
	public int getBarSize() {
		return barSize;
	}
	
	/** 
	 * Return the bar fill color
	 */
	public Color getFillColor(){
		if(this.getInstructModel()!=null){
			// Preselected and selectable bars take separate fill colors from the model; a missing
			// one falls back to the foreground color.
			if (!selectable) {
				if(((BarModel)this.getInstructModel()).getFillColor()!=null)
					return ((BarModel)this.getInstructModel()).getFillColor();
			}else{
				if(((BarModel)this.getInstructModel()).getMovableFillColor()!=null)
					return ((BarModel)this.getInstructModel()).getMovableFillColor();
			}
		}
		return this.getForeColor();
	}
	

	/** 
	 * Return the bar outline color
	 */
	public Color getOutlineColor(){
		if(this.getInstructModel()!=null){
			if (!selectable) {
				if(((BarModel)this.getInstructModel()).getOutlineColor()!=null)
					return ((BarModel)this.getInstructModel()).getOutlineColor();
			}else{
				if(((BarModel)this.getInstructModel()).getMovableOutlineColor()!=null)
					return ((BarModel)this.getInstructModel()).getMovableOutlineColor();
			}
		}
		return this.getForeColor();
	}
	

	/** 
	 * Return the bar line thickness
	 */
	public int getBarLineThickness(){
		// Defaults to a thickness of 1 when there is no model.
		if(this.getInstructModel()!=null)
			return ((BarModel)this.getInstructModel()).getBarLineThickness();
		else
			return 1;
	}
	
}
