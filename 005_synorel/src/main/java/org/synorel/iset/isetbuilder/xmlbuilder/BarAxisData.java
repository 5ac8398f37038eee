package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

/**
 * Bar axis of a histogram; the BarData and LabelData children it collects count as the axis units.
 */
public class BarAxisData extends XmlInstructionBase implements AxisF {
	private int unitSpacing;
	private int barWidth;
	private int barOrientation;	
	private int labelOrientation;	 // for the labels
	
	
	/**
	 * BarAxisData object. 
	 * @param parent parent object
	 * @param node node containing the ITS bar axis data
	 * @param modelData node containing  model information	
	 */
	public BarAxisData(XmlInstructionBase parent, ItemNode node, ItemNode modelData) throws Exception{
		// A null parent is allowed here, but updateData then fails when it reads an orientation
		// attribute.
		if(parent!=null)
			setPaneNumber(parent.getPaneNumber());
		setInstructionTask(1089);
		setParent(parent);

		modelData.pushState();
		// The bar model is required; construction stops with an exception when the model node has
		// no such tag.
		if(modelData.setCurrentTag("histogrambarmodel"))
			this.setInstructModel( new BarModel(modelData) );
		else
			throw new Exception("Tag not found: histogrambarmodel");
		modelData.popState();
		updateData(node, modelData);

	}

	/**
	 * Updates the instructional object
	 * @param node node containing the ITS bar histogram chart data
	 * @param modelData the node containing the model for the object
	 */
	public void updateData(ItemNode node, ItemNode modelData) throws Exception{
		node.setItemAttrib();
		ItemAttribute attrib = node.getFirstAttribute();
		while(attrib!=null){
			switch (attrib.getTagType()) {
				case 2001: // axis orientation
					// Value 2002 maps to 13007, which the chart treats as horizontal; any other
					// value maps to 13006, vertical.
					barOrientation = attrib.getValueTagType()==2002 ? 13007: 13006;
					// set the bar data parent to tic axis orientation
					if(this.getParent() instanceof BarHistogramChartData)
						((BarHistogramChartData)this.getParent()).setBarOrientation(barOrientation);
					else
						throw new Exception("Invalid Instruction: expected BarHistogramChartData, not " + this.getParent().getClass());
					break;
				case 2445:
					unitSpacing = attrib.getIntValue();
					break;
				case 2446:
					barWidth = attrib.getIntValue();
					break;
				case 2004: // label orientation
					// Value 4010 maps to 8004; any other value maps to 8005.
					labelOrientation = attrib.getValueTagType()==4010 ? 8004: 8005;
					break;
			}
			attrib = node.getNextAttribute();
		}				
		node.pushState();
		boolean found = node.setToChild();
		while(found==true){
			switch (node.getTagType()){
				case 2005:
					addItemData(new BarData(this, node, modelData));
					break;
				case 2012:
					addLabels(node, modelData);
					break;
			}
			found = node.setToNext();
		}		
		node.popState();
	}
	
	private void addLabels(ItemNode node, ItemNode modelData) throws Exception{
		node.pushState();
		boolean found = node.setToChild();
		while(found==true){
			switch (node.getTagType()){
				case 2133:
					modelData.pushState();
					// Each label looks up the axis model again and restores the model node
					// afterwards, so the next label starts from the same spot.
					if(modelData.setCurrentTag("baraxismodel"))
						addItemData(new LabelData(this, node, modelData));
					else
						throw new Exception("Tag not found: baraxismodel");
					modelData.popState();
				break;
			}
			found = node.setToNext();
		}		
		node.popState();
	}

	/** 
	 * Gets the space between units in the axis
	 */
	public int getUnitSpacing(){
		return unitSpacing;
	}

	/** 
	 * Gets the bar width
	 */
	public int getBarWidth(){
		return barWidth;
	}
	
	/** 
	 * Gets the bar orientaition
	 */
	public int getBarOrientation(){
		return barOrientation;
	}
	
	/** 
	 * Gets the label orientaition
	 */
	public int getLabelOrientation(){
		return labelOrientation;
	}

	@Override
	public int getLineThickness() {
		if(this.getParent()!=null&&this.getParent() instanceof BarHistogramChartData)
			return ((BarHistogramChartData)this.getParent()).getAxisLineThickness();
		else
			return 1;
	}

	public LabelModel getLabelModel() {
		if(this.getInstructModel()!=null)			
			return ((BarModel)this.getInstructModel()).getLabelModel();
		else
			return null;
}

	@Override
	public boolean hasStartArrow() {
		return false;
	}

	@Override
	public boolean hasEndArrow() {
		return false;
	}

	@Override
	public int getNumberofUnits() {
		// The unit count includes both bars and labels that were added to this axis.
		return getInstructData().size();
	}

	@Override
	public int getLineLength() {
		// -1 marks that the line length is not set here.
		return -1;
	}

	@Override
	public Color getLineColor() {
		return this.getForeColor();
	}


	@Override
	public int getLineType() {
		return 13008;
	}


}
