package org.synorel.iset.instructionset;

import java.awt.Color;
import java.awt.Point;
import java.util.Vector;

/**
 * This class contains the shape name and the text of the term response image hotspots on the main preview panel.
 * 
 * @see InstructionBase
 * @see InstructionBoxBase
 * @see TermResponseImageMapData
 */
public class TermResponseImageData extends InstructionBoxBase {

	/**
	 * Identifier kept for this hotspot and returned unchanged by getNumericIdentifier.
	 */
	private int numericIdentifier;
	private int numberOfChars;
	private Vector<Point> respEntryCoordinates;
	
	/**
	 * This method is a constructor for the Term Response Image data with the following arguments.
	 * @param	nTask	the value of the rendering task of the preview pane
	 * @param	vData	the value of the proprietary tags that describe the item
	 * @param	originalForeColor	the color of the instruction description
	 * @param	originalBackColor	the rendering colors of the preview panel
	 * @param	itemFont	the value of the ItemFont object used to render the font in the preview pane
	 * @param	backColorTransparent	the true or false value of the instruction's background color transparency
	 * @param	borderType	the value of the border type of the image
	 * @param	borderWidth	the value of the border width of the image
	 * @param	borderColor	the value of the border color of the image
	 */
	public TermResponseImageData (int nTask, Vector vData, Color originalForeColor, Color originalBackColor,
			ItemFont itemFont, boolean backColorTransparent,
			int borderType, int borderWidth, Color borderColor, int numChars,
			int numericalIdentifier, Vector<Point> respCoordinates) {
		// The final null is passed where the other instruction classes pass a bookmark string.
		super (nTask, vData, originalForeColor, originalBackColor, itemFont,
				backColorTransparent, borderType, borderWidth, borderColor, null);
		
		this.numberOfChars = numChars;
		this.numericIdentifier = numericalIdentifier;
		// The coordinate Vector is kept by reference, so later changes by the caller show through
		// getRespCoordinates.
		this.respEntryCoordinates = respCoordinates;
	}
	
	 public int getNumberOfChars() {
	     return this.numberOfChars;
	 }
	 
	 public int getNumericIdentifier() {
	     return this.numericIdentifier;
	 }
	 
	 public Vector<Point> getRespCoordinates() {
	     return this.respEntryCoordinates;
	 }
}
