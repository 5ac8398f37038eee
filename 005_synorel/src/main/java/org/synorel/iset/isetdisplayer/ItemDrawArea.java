package org.synorel.iset.isetdisplayer;

import java.awt.Color;

import org.synorel.iset.instructionset.DisplayConstants;

/**
 * 
 * The ItemDrawArea interface handles the drawing area of the item. The object
 * of this interface can draw the itself and may have children which again draw
 * some specific drawings.
 * 
 */
public interface ItemDrawArea extends DisplayConstants{

	/**
	 * returns the draw area width of the instance.
	 * 
	 * @return the draw area width
	 */
	public int getDrawAreaWidth();

	/**
	 * sets the width of this instance
	 * 
	 * @param width
	 *            the drawarea width of this instance
	 * @exception DisplayException
	 *                if the draw area width can not be set for this instance
	 */
	public void setDrawAreaWidth(int width) throws DisplayException;

	/**
	 * gets the draw area height of this instance.
	 * 
	 * @return the draw area height of this instance
	 */
	public int getDrawAreaHeight();

	/**
	 * sets the parent draw area of this draw instance
	 * 
	 * @param parent
	 *            the parent drawing area of this object.
	 */
	public void setParentDrawArea(ItemDrawArea parent);

	/**
	 * resests the cached informations of this draw area class and sets the same
	 * to all children.
	 */
	public void resetDrawArea();

	/**
	 * gets the draw area alignment of this object
	 * 
	 * @return the drawing area alignment for this instance
	 * @see DisplayConstants
	 */
	public int getDrawAreaAlignment();

	/**
	 * returns the root item draw area, which is the top most holder of each
	 * item draw instance
	 * 
	 * @return the root item draw area instance
	 */
	public RootItemDrawArea getRootDrawArea();

	/**
	 * get the back color of the draw area
	 * 
	 * @return the background color of the instruction
	 */
	public Color getBackColor();
}
