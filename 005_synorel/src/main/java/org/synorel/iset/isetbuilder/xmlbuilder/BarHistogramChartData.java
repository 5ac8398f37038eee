package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.io.IOException;

/**
 * Histogram chart holding tic and bar axes and an optional graphic indicator; its model supplies
 * line styles, colors and fonts.
 */
public class BarHistogramChartData extends XmlInstructionBase {
	private GraphicData graphicData;
	/**
	 * Stays -1 until a bar axis sets it, so neither orientation test is true before then.
	 */
	private int barOrientation = -1;

	/**
	 * Constructs a BarHistogramChartData object. 
	 * @param parent parent object
	 * @param techData node containing the ITS bar histogram chart data
	 * @param modelData node containing model information
	 */
	public BarHistogramChartData(XmlInstructionBase parent, ItemNode techData, ItemNode modelData) throws IOException , Exception{
		if(parent!=null)
			setPaneNumber(parent.getPaneNumber());
		setInstructionTask(1088);
		setParent(parent);
		modelData.pushState();
		if(modelData.setCurrentTag("histogrammodel"))
			this.setInstructModel( new HistogramModel(modelData) );
		else
			throw new Exception("Tag not found: histogrammodel");		
		modelData.popState();
		updateData(techData, modelData);
	}

	/**
	 * Updates the instructional object
	 * @param techData node containing the ITS bar histogram data
	 * @param modelData the node containing the model for the object
	 */
	public void updateData(ItemNode techData, ItemNode modelData) throws Exception{		
		techData.pushState();
		boolean found = techData.setToChild();
		while(found==true){
			switch (techData.getTagType()){
				case 2009: // tic axis
					addItemData(new TicAxisData(this, techData, modelData));
					break;
				// This container's own children are walked in a nested loop; its state is pushed
				// and popped so the outer loop resumes at the container.
				case 2201:						
					techData.pushState();
					found = techData.setToChild();
					while(found==true){
						switch (techData.getTagType()){
							case 4018: // graphic indicator
								// When several graphic indicators appear, only the last one is
								// kept.
								graphicData = new GraphicData(this, techData, modelData);
								break;
						}
						// The nested loop reuses found; it ends false, and the outer setToNext
						// below overwrites it before it is tested again.
						found = techData.setToNext();
					}
					techData.popState();
					break;
				case 2241: // bar axis
					// The bar axis sets barOrientation on this chart while it is built, so it
					// needs this chart as its parent.
					addItemData(new BarAxisData(this, techData, modelData));
					break;
			}
			found = techData.setToNext();
		}
		techData.popState();
	}
	
	/**
	 * Gets the refence line type. Solid = 0, dash = 1, dot = 2
	 * @return the refence line type
	 */
	public int getRefLineType(){
		if(this.getInstructModel()!=null)			
			return ((HistogramModel)this.getInstructModel()).getRefLineType();
		else
			return 13008;
	}
	
	/**
	 * Returns the referenct line thickness
	 * @return the reference line thickness
	 */
	public int getRefLineThickness() {
		if(this.getInstructModel()!=null)			
			return ((HistogramModel)this.getInstructModel()).getRefLineThickness();
		else
			return 1;
	}

	/**
	 * Gets the refence line color
	 * @return the refence line color
	 */
	public Color getRefLineColor() {
		if(this.getInstructModel()!=null)			
			return ((HistogramModel)this.getInstructModel()).getRefLineColor();
		else
			return this.getForeColor();
	}
	
	/**
	 * Gets the grid axis line thickness
	 * @return the grid axis line thickness
	 */
	public int getAxisLineThickness(){
		if(this.getInstructModel()!=null)			
			return ((HistogramModel)this.getInstructModel()).getAxisLineThickness();
		else
			return 1;			
	}
	
	/**
	 * Gets the ticmarks label model.
	 * @return the ticmarks label model
	 */
	public LabelModel getTicAxisLabelModel() {
		if(this.getInstructModel()!=null)
			return ((HistogramModel)this.getInstructModel()).getTicAxisLabelModel();
		else
			return null;
	}

	/**
	 * Gets the bar axis label model.
	 * @return the bar axis label model
	 */
	public LabelModel getBarAxisLabelModel() {
		if(this.getInstructModel()!=null)
			return ((HistogramModel)this.getInstructModel()).getBarAxisLabelModel();
		else
			return null;
	}

	/**
	 * If the method returns true, the chart has a graphic indicator.
	 * @return true if the chart has a graphic indicator.
	 */
	public boolean hasGraphicIndicator() {
		return (graphicData != null) ;
	}
	
	/**
	 * Gets the graphic data.
	 * @return graphic data
	 */		
	public GraphicData getGraphicData() {
		return graphicData;
	}
	
	/** 
	 * Get the bar orientation
	 */
	public int getBarOrientation(){
		return barOrientation;
	}
	
	/** 
	 * Sets the bar orientation
	 */
	public void setBarOrientation(int orienation){
		barOrientation = orienation;		
	}

	/** 
	 * If true, the bar orientation is vertical
	 */
	public boolean isVerticalBarOrientation(){
		return barOrientation == 13006;
	}
	

	/** 
	 * If true, the bar orientation is horiztonal
	 */
	public boolean isHorizontalBarOrientation(){
		return barOrientation == 13007;
	}

	@Override
	public Color getForeColor(){
		// Uses the model's color when there is one; otherwise asks the parent, which must then be
		// non-null.
		if(this.getInstructModel()!=null&&((HistogramModel)this.getInstructModel()).getForeColor()!=null)
			return ((HistogramModel)this.getInstructModel()).getForeColor();			
		else
			return this.getParent().getForeColor();
	}

	@Override
	public ItemFont getItemFont() {
		if(getInstructModel()!=null&&((HistogramModel)getInstructModel()).getItemFont()!=null){
			return ((HistogramModel)getInstructModel()).getItemFont();
		}else
			return getParent().getItemFont();
	}
	
	/**
	 * Gets the tic mark's and tick mark axis vertical align type (top, middle or bottom)
	 * @return returns the axis vertical align type
	 */
	public int getVerticalAlignType(){
		// -1 means the align type is not set.
		if(this.getInstructModel() != null){
			if(this.getInstructModel() != null)
				return ((HistogramModel)getInstructModel()).getVerticalAlignType();
			else
				return -1;		
		}else
			return -1;
	}
	
}
