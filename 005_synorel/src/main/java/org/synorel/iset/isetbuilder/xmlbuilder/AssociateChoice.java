package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.io.IOException;

/**
 * One choice inside an associate choice list; its font and colors fall back to the parent's when
 * not set here.
 */
public class AssociateChoice extends XmlInstructionBase{
	private ItemFont itemFont;   //font for the region to have label
	private Color backColor;     //background color 
	private Color foreColor;   //fore color
	private int spaceValue;
	private int spaceUnit = 17001;
	private boolean spaceFlag = false;
	private boolean enabled  = true;
	private boolean visible  = true;
	private boolean printable = true;
	private int numericId; 


	public AssociateChoice (AssociateChoiceListData arContainerData, ItemNode pItemNode, ItemNode pModelNode) throws Exception {
		setInstructionTask(1188);
		setParent(arContainerData);
		//a choice list model node gives this choice its own model, otherwise the list's model is used
		if(pModelNode.getTagType() == 3085)
			setInstructModel(new ChoiceListModel(pModelNode));
		else
			setInstructModel(arContainerData.getInstructModel());
		//begin setting up items, sources
		updateData(pItemNode, pModelNode);
		// Runs after updateData so the pane number is copied from the parent once the choice data
		// is built.
		setPaneNumber(getParent().getPaneNumber());
	}

	public void updateData(ItemNode pItemNode, ItemNode pModelNode) throws IOException, Exception {
		int iModelId = 0; 
		String modelType = null;
		// The node's position is saved here and restored after the line data is added, so the
		// caller's iteration over sibling nodes keeps its place.
		pItemNode.pushState();
		pItemNode.setItemAttrib();
		for (ItemAttribute pi=pItemNode.getFirstAttribute(); pi != null; pi = pItemNode.getNextAttribute() ) {
			switch (pi.getTagType()) {
			case 2304: //numeric id
				numericId = pi.getIntValue();
				break;
			}
		}
		//Add the data to the container
		XmlInstructionBase lineData = new LineData(this, pItemNode, pModelNode);
		addItemData(lineData);
		pItemNode.popState();         
	}


	/**
	 * @return the numericId
	 */
	public int getnNumericID() {
		return numericId;
	}

	/**
	 * @param numericId the numericId to set
	 */
	public void setnNumericID(int numericId) {
		this.numericId = numericId;
	}

	public ItemFont getItemFont(){
		if(itemFont != null)return itemFont;
		else return super.getItemFont();
	} 

	public Color getForeColor(){
		if(foreColor != null)
			return foreColor;
		else
			return super.getForeColor();		
	}
	public Color getBackColor(){
		if(backColor != null)
			return backColor;
		else
			return super.getBackColor();
	}

	public void setItemFont(ItemFont itemFont){
		this.itemFont = itemFont;
	}


	public void setForeColor(Color foreColor){
		this.foreColor = foreColor;
	}

	public void setBackColor(Color backColor){
		this.backColor = backColor;
	}

	/**
	 * Clears only the font and colors, so the getters fall back to the parent's values again.
	 */
	public void reset(){
		itemFont = null;
		backColor = null;
		foreColor = null;				
	}

	/**
	 *  Reads the space attributes of the given node.
	 */
	public void updateSpaceAttributes(ItemNode pItemNode){
		// spaceFlag, spaceValue and spaceUnit are reset on every call to their defaults.
		spaceFlag = false;
		spaceValue = 0;
		spaceUnit = 17001;
		pItemNode.setItemAttrib();
		for (ItemAttribute pi=pItemNode.getFirstAttribute(); pi != null; pi = pItemNode.getNextAttribute() ) {
			switch (pi.getTagType()) {
			case 2690:
				spaceValue = pi.getIntValue();
				break;						    
			case 2691:
				if (pi.getValueTagType() == 2692) {
					spaceUnit = 17006;
				}
				break;						    
			case 2694:
				spaceFlag = pi.getValueTagType() == 4004;
				break;
			}
		}
	}
}
