package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Point;

/**
 *
 *	Description: This is the class that handles all the data and functionality
 *		of a list item cell.
 */
class BulletShapeCell implements BaselineCell {

	/*******************************************************************************
	 *			Data Members
	 ******************************************************************************/
	private BulletShape shape;
	private int cellWidth;
	private int cellHeight;
	/**
	 * 6001 is the default and leaves x unchanged; 6002 centres and 6003 right-aligns the shape in
	 * setStartPoint.
	 */
	private int alignment = 6001;
	//may be bigger than the shape instance, used for setBaseline functions
	private int baselineAscent;
	private int baselineDescent;

	public BulletShapeCell(BulletShape shape) {
		this.shape = shape;
	}

	@Override
	public void invertColor(boolean flag) {
	}

	/*******************************************************************************
	 *			Interface implements
	 ******************************************************************************/

	// Get/set Attributes
	
	@Override
	public int getAscent() {
		return shape.getAscent();
	}

	@Override
	public int getDescent() {
		return shape.getDescent();
	}

	/**
	 * The effective ascent and descent are the larger of the shared line baseline and the shape's
	 * own, so cells in a row share one baseline.
	 */
	private int getEffectiveDescent() {
		return Math.max(this.baselineDescent, getDescent());
	}

	private int getEffectiveAscent() {
		return Math.max(this.baselineAscent, getAscent());
	}

	@Override
	public void setBaselineAscent(int ascent) {
		this.baselineAscent = ascent;
	}

	@Override
	public void setBaselineDescent(int descent) {
		this.baselineDescent = descent;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}
	
	// Drawing functions
	@Override
	public void draw(Graphics g) {
		shape.draw(g);
	}
	
	/**
	 * containsPointInsideData return value decides whether to do mouse
	 * events on this cell or not
	 * expandable image/text box: return true
	 * static image/plain text : return false
	 * In BulletCell and BulletShapeCell return false.
	 */
	@Override
	public boolean containsPointInsideData(Point p) {
		return false;
	}

	// Get/Set layout attributes
	@Override
	public int getCellHeight() {
		return this.cellHeight;
	}

	@Override
	public int getCellWidth() {
		return this.cellWidth;
	}

	@Override
	public int getMinCellHeight() {
		return getEffectiveAscent() + getEffectiveDescent();
	}

	@Override
	public int getMinCellWidth() {
		return shape.getWidth();
	}
	
	public int getMaxCellWidth() {
		return shape.getMaxWidth();
	}
	
	@Override
	public void resetDrawArea() {
	}

	@Override
	public void setCellHeight(int height) {
		this.cellHeight = height;
	}

	@Override
	public void setCellWidth(int width) throws DisplayException {
		this.cellWidth = width;
	}

	@Override
	public void setStartPoint(int x, int y) {
		// The baseline is placed effectiveAscent below the cell top, and the shape's top is its
		// own ascent above that. E.g. y=10, line ascent 12, shape ascent 8 gives a shape top of
		// 14.
		int absoluteBaseline = y + getEffectiveAscent();
		int baseLineY = absoluteBaseline - shape.getAscent();

		switch (alignment) {
			case 6002:
				// Integer division rounds the centring offset down; a shape wider than the cell
				// gives a negative offset.
				x += (cellWidth - shape.getWidth()) / 2;
				break;
			case 6003:
				x += cellWidth - shape.getWidth();
				break;
			default:
				break;
		}
		this.shape.setStartPoint(x, baseLineY);
	}
	
	@Override
	public void setVertAlignment(int align){
		//not to be implemented
	}


}
