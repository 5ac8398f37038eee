package org.synorel.iset.instructionset;

import java.awt.Color;
import java.awt.Point;
import java.util.Vector;

/**
 * Holds the entry points and numeric format flags for a positioned numeric entry; it overrides
 * neither equals nor hashCode.
 */
public class NumericEntryPositionData extends InstructionBoxBase {
	private Vector<Point> numericEntryPoints;
	private int numericIdentifier;
	private boolean isCommaInserted;
	private boolean isLeadingZero;
	private boolean isSignedFlag;
	private boolean isFractionAllowed;
	private boolean isDecimalsAllowed;
	private int numberOfDigits;
	private boolean isCalcTransferAllowed;

	public NumericEntryPositionData(int nType,
			Vector vecChoices, Color clrBorder, Color clrFill,
			ItemFont itemFont, boolean bVisible, int nBoxWidth, int nBoxHeight,
			Color textColor, Vector numericEntryPoints, int numericIdentifier,
			boolean isCommaInserted, boolean isLeadingZero,
			boolean isSignedFlag, boolean isFractionAllowed,
			boolean isDecimalsAllowed, int numberOfDigits,
			boolean isCalcTransferAllowed) {
		// No name is passed, so the base class always receives null for the name of this box.
		super(nType, vecChoices, clrBorder, clrFill, itemFont, bVisible, nBoxWidth,
				nBoxHeight, textColor, null);
		// The vector is kept by reference, so changes the caller makes later are visible through
		// getNumericEntryPoints.
		this.numericEntryPoints = numericEntryPoints;
		this.numericIdentifier = numericIdentifier;
		this.isCommaInserted = isCommaInserted;
		this.isLeadingZero = isLeadingZero;
		this.isSignedFlag = isSignedFlag;
		this.isFractionAllowed = isFractionAllowed;
		this.isDecimalsAllowed = isDecimalsAllowed;
		this.numberOfDigits = numberOfDigits;
		this.isCalcTransferAllowed = isCalcTransferAllowed;
	}

	/**
	 * Get the numeric entry points
	 * 
	 * @return the numericEntryPoints
	 */
	public Vector<Point> getNumericEntryPoints() {
		return numericEntryPoints;
	}

	/**
	 * Get the numeric identifier
	 * 
	 * @return the numericIdentifier
	 */
	public int getNumericIdentifier() {
		return numericIdentifier;
	}

	/**
	 * Get the comma inserted
	 * 
	 * @return the isCommaInserted
	 */
	public boolean isCommaInserted() {
		return isCommaInserted;
	}

	/**
	 * Get the leading zero status
	 * 
	 * @return the isLeadingZero
	 */
	public boolean isLeadingZero() {
		return isLeadingZero;
	}

	/**
	 * Get the signed flag
	 * 
	 * @return the isSignedFlag
	 */
	public boolean isSignedFlag() {
		return isSignedFlag;
	}

	/**
	 * Get the fraction allowed status
	 * 
	 * @return the isFractionAllowed
	 */
	public boolean isFractionAllowed() {
		return isFractionAllowed;
	}

	/**
	 * Get the decimals allowed flag
	 * 
	 * @return the isDecimalsAllowed
	 */
	public boolean isDecimalsAllowed() {
		return isDecimalsAllowed;
	}

	/**
	 * Get the number of digits
	 * 
	 * @return the numberOfDigits
	 */
	public int getNumberOfDigits() {
		return numberOfDigits;
	}

	/**
	 * Get the calculator transfer allowed flag
	 * 
	 * @return the isCalcTransferAllowed
	 */
	public boolean isCalcTransferAllowed() {
		return isCalcTransferAllowed;
	}
}
