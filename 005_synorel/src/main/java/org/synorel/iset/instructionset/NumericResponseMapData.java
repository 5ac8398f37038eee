/*
 * Stores the points of numeric entries alongside the box settings that InstructionBoxBase keeps,
 * and passes null to it as the name.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.awt.Point;
import java.util.Vector;

/**
 * Numeric response map data.
 * 
 */
public class NumericResponseMapData extends InstructionBoxBase {
	private Vector<Point> numericEntryPoints;

	public NumericResponseMapData(int nType,
			Vector vecChoices, Vector numericEntryPoints, Color clrBorder,
			Color clrFill, ItemFont itemFont, boolean bVisible, int nBoxWidth,
			int nBoxHeight, Color textColor) {
		super(nType, vecChoices, clrBorder, clrFill, itemFont, bVisible,
				nBoxWidth, nBoxHeight, textColor, null);
		// The caller's vector reference is kept as given, so later changes to it show through
		// getNumericEntryPoints.
		this.numericEntryPoints = numericEntryPoints;
	}

	/**
	 * Leaves the points null and runs the superclass no-argument constructor.
	 */
	public NumericResponseMapData() {
		
	}

	/**
	 * Returns a raw Vector, though the field holds Vector<Point>.
	 */
	public Vector getNumericEntryPoints() {
		return numericEntryPoints;
	}
}
