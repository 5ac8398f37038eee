package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.io.IOException;

/**
 * A one-row choice list whose row holds optional pre-chart text, the chart, then optional
 * post-chart text; titles go directly in the list.
 */
public class BarHistogramChoiceList extends ChoiceList  { 
	private int numberofColumns;	// the number of columns in the choice list
	private int leftCellWidth, rightCellWidth;
	
	public BarHistogramChoiceList(XmlInstructionBase parent, ItemNode node, ItemNode modelInfo) throws IOException, Exception{
		if(parent!=null)
			setPaneNumber(parent.getPaneNumber());
		setInstructionTask(1084);		
		setParent(parent);		
		modelInfo.pushState();
		if(modelInfo.setCurrentTag("itembarresponsemodel"))
			this.setInstructModel( new BarHistogramChoiceListModel(modelInfo) );
		else
			throw new Exception("Tag not found: itembarresponsemodel");	
		modelInfo.popState();
		updateData(node, modelInfo);
	}
	
	/** 
	 * Updates the instructional object 
	 */
	public void updateData(ItemNode node, ItemNode modelInfo) throws Exception{
		// Chart text before the first chart uses the pre-chart model and gives the left width;
		// later text uses the post-chart model and gives the right width.
		boolean hasChart = false;
		node.pushState();

		// add our row which will contain the chart and pre/post text on a grid row
		GridChoiceRow row = new GridChoiceRow(this, node, modelInfo);
		boolean found = node.setToChild();
		while(found==true){
			switch (node.getTagType()){
				case 2094: // chart
					row.addItemData(new BarHistogramChartData(this, node, modelInfo));
					hasChart = true;
					break;
				case 2450: // chart text
					modelInfo.pushState();
					if(!hasChart){
						if(modelInfo.setCurrentTag("prechartmodel")){
							ChartData data = new ChartData(this, node, modelInfo);
							leftCellWidth = data.getLeftCellWidthPercentage();
							row.addItemData(data);
						}else
							throw new Exception("Tag not found: prechartmodel");						
					}else{
						if(modelInfo.setCurrentTag("postchartmodel")){
							ChartData data = new ChartData(this, node, modelInfo);
							row.addItemData(data);
							rightCellWidth = data.getRightCellWidthPercentage();
						}else
							throw new Exception("Tag not found: postchartmodel");							
					}
					modelInfo.popState();
					// Setting this after text as well means a second text tag is always treated as
					// post-chart text, even with no chart between.
					hasChart = true;
					break;
				case 4021: // title
					TitleData data = new TitleData(this, node, modelInfo);
					// Titles get an outer space of 1.0 with the flag set before they are added to
					// the list.
					OuterSpaceModel outerSpace = new OuterSpaceModel();
					outerSpace.setBottomSpacing(1.0f);
					outerSpace.setVerticalLineSpacing(true);
					((BlockModel)data.getInstructModel()).getBoxModel().setOuterSpaceModel(outerSpace);
					addItemData(data);
					break;
			}
			found = node.setToNext();
		}

		node.popState();
		// The column count is the number of cells in the row, for example 3 for pre-text, chart
		// and post-text.
		numberofColumns = row.getInstructData().size();
		addItemData(row);
	}

	/** 
	 * Gets the number of columns in the choice list
	 */
	public int getNumberofColumns(){
		return numberofColumns;
	}

	/** 
	 * Gets the number of rows in the choice list
	 */
	public int getNumberofRows(){
		return 1;
	}

	public boolean hasBorder() {
		return false;
	}

	public int getHorizontalCellGap() {
		if(this.getInstructModel() != null)
			return ((BarHistogramChoiceListModel)getInstructModel()).getHorizontalCellGap();
		else
			return -1;
	}
	
	/**
	 * Returns the border color
	 * @return the border color
	 */
	public Color getBorderColor(){
		return DEFAULT_BACK_COLOR;
	}
	
	/**
	 * True if the background is transparent, false otherwise
	 * @return true if the background is transparent, false otherwise
	 */
	public boolean isBackColorTransparent(){
		return false;
	}

	public int getBorderWidth() {
		return 1;
	}

	public int getBorderType() {
		return 15001;		
	}

	public boolean isSizeToContent() {
		return true;
	}

	public ItemFont getItemFont() {
		// Font and colors come from the parent for this list's pane, so the parent must be set.
		return this.getParent().getItemFont(getPaneNumber());
	}

	public ItemFont getItemFont(int i) {
		return getItemFont();
	}

	public Color getBackColor() {
		return this.getParent().getBackColor(getPaneNumber());
	}
	
	/**
	 * Returns the parent's foreground color for this pane.
	 * @return the foreground color
	 */
	public Color getForeColor() {
		return this.getParent().getForeColor(getPaneNumber());
	}
	
	public Color getBackColor(int i) {
		return getBackColor();
	}


	public Color getForeColor(int i) {
		return getForeColor();
	}

	public int getHorizontalAlignmentType() {
		return 6002;
	}

	public int getVerticalAlignmentType() {
		return 6002;
	}

	public float getInnerTopSpacing() {
		return 0;
	}

	public float getInnerBottomSpacing() {
		return 0;
	}

	public float getRightMarginPoints() {
		return 0;
	}

	public float getLeftMarginPoints() {
		return  0;
	}

	public boolean isInnerLineSpacing() {
		return false;
	}

	public boolean isInnerPointSpacing() {
		return false;
	}

	public boolean isOuterPointSpacing() {
		return false;
	}

	public boolean isOuterLineSpacing() {
		return false;
	}

	public float getOuterTopSpacing() {
		return 0;
	}

	public float getOuterBottomSpacing() {
		return  0;
	}

	public int getOuterHrzRightPointSpacing() {
		return  0;
	}

	public int getOuterHrzLeftPointSpacing() {
		return  0;
	}

	public int getInPaneSeqNumber() {
		return 0;
	}

	public int getEventOrder() {
		return 0;
	}

	/**
	 * Retuns the left cell width percentage
	 * @return the left cell width percentage
	 */
	public int getLeftCellWidthPercentage(){
		// When no left width was read, it becomes the rest of the right width; a right width of 30
		// gives 70. The result is stored, so later calls return the same value.
		if(leftCellWidth==0) // default to right cell remainder of space
			leftCellWidth = 100 - rightCellWidth;						
		return leftCellWidth;
	}
	
	/**
	 * Retuns the right cell width percentage
	 * @return the right cell width percentage
	 */
	public int getRightCellWidthPercentage(){
		return rightCellWidth;
	}

}
