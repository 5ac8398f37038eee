/*
 * Builds an indicator shape's settings from an ItemNode tree. The ItemNode constructor calls
 * updateData, which walks the node's children. Each recognised child tag sets a type code and then
 * hands that same child to updateAttributes, which reads a point gap and an action code from its
 * attributes. The copy constructor copies the three fields after the base class copies its own
 * state.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class IndicatorShape extends ShapeBase{
	private int indicatorPointGap;
	private int indicatorAction;
	private int indicatorType;
	public IndicatorShape(IndicatorShape src) throws Exception {
		super(src);
		this.indicatorType = src.indicatorType;
		this.indicatorPointGap = src.indicatorPointGap;
		this.indicatorAction = src.indicatorAction;
	}
	public IndicatorShape(ItemNode shapeData){
		updateData(shapeData);
	}
	@Override
	public void updateData(ItemNode shapeData) {
		// This pushState is paired with the popState after the loop, and the setToChild/setToNext
		// walk runs between them.
		shapeData.pushState();
		boolean bRet = shapeData.setToChild();
		while (bRet){
			// Unlisted tags change nothing. If several listed children occur, the later child
			// overwrites the type and any attributes it carries.
			switch (shapeData.getTagType()) { 
			case 3075:
				this.indicatorType = 13010;
				this.updateAttributes(shapeData);
				break;
			case 3076:
				this.indicatorType = 10001;
				this.updateAttributes(shapeData);
				break;
			case 3077:
				this.indicatorType = 13012;
				this.updateAttributes(shapeData);
				break;
			case 4015:
				this.indicatorType = 10004;
				this.updateAttributes(shapeData);
				break;
			case 4017:
				this.indicatorType = 13013;
				this.updateAttributes(shapeData);
				break;
			default : break;
		    }
			bRet = shapeData.setToNext(); 
		}
		shapeData.popState();
	}
	/**
	 * Walks the attributes of the node the cursor is on. Attribute 3063 gives the gap as an int,
	 * and 3213 maps its value tag to an action code. Any other attribute is ignored. An action
	 * value outside the six listed leaves indicatorAction as it was, which is 0 on a newly built
	 * shape.
	 */
	public void updateAttributes(ItemNode shapeData) {
		shapeData.setItemAttrib();
		ItemAttribute itemAttribute = shapeData.getFirstAttribute();
		while (itemAttribute != null){	
			switch(itemAttribute.getTagType()){	
			case 3063:
				this.indicatorPointGap = itemAttribute.getIntValue();
				break;
			case 3213:
				switch(itemAttribute.getValueTagType()){	
				case 3073:
					this.indicatorAction = 13019;
					break;
				case 3200:
					this.indicatorAction = 13017;
					break;
				case 3201:
					this.indicatorAction = 13016;
					break;
				case 3214:					
					this.indicatorAction = 13018;
					break;
				case 4015:						
					this.indicatorAction = 10004;
					break;
				case 4029:						
					this.indicatorAction = 13015;
					break;
				}
				break;
		 	  }
			 itemAttribute = shapeData.getNextAttribute(); 
			}
	}

	public int getIndicatorPointGap() {
		return indicatorPointGap;
	}
	public int getIndicatorAction() {
		return indicatorAction;
	}
    public int getIndicatorType() {
		return indicatorType;
	}
    /**
     * Produces, for example, "[IndicatorType: 13010,IndicatorAction: 0,IndicatorPointGap: 0]".
     */
    public String toString() {
    	return "[IndicatorType: "+indicatorType+",IndicatorAction: "+indicatorAction+",IndicatorPointGap: "+indicatorPointGap+"]";
    }
}
