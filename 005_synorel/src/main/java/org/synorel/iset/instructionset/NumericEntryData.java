package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * The Class NumericEntryData holds all the numeric entry box related
 * information.
 */
public class NumericEntryData extends InstructionBoxBase {

  /**
   * the number of digits.
   */
  private int numberOfDigits;

  /**
   * the n base line position.
   */
  private int nBaseLinePosition;

  /**
   * the n numeric id.
   */
  private int nNumericID;

  /**
   * the b signed flag.
   */
  private boolean bSignedFlag;

  /**
   * the b has border.
   */
  private boolean bHasBorder;

  /**
   * the b commas inserted.
   */
  private boolean bCommasInserted;

  /**
   * the b fraction allowed.
   */
  private boolean bFractionAllowed;

  /**
   * the b decimal allowed.
   */
  private boolean bDecimalsAllowed;

  /**
   * the b leading zereos.
   */
  private boolean bLeadingZeroes;

  /**
   * the calculator transffer allowed.
   */
  private boolean bTransferAllowed;

  /**
   * Instantiates a new numeric entry data.
   * 
   * @param nType
   *          the n type
   * @param vecChoices
   *          the vec choices
   * @param clrBorder
   *          the clr border
   * @param clrFill
   *          the clr fill
   * @param itemFont
   *          the item font
   * @param bVisible
   *          the b visible
   * @param nBoxWidth
   *          the n box width
   * @param nBoxHeight
   *          the n box height
   * @param textColor
   *          the text color
   * @param numberOfDigits
   *          the number of digits
   * @param nBaseLinePosition
   *          the n base line position
   * @param nNumericID
   *          the n numeric id
   * @param bSignedFlag
   *          the b signed flag
   * @param bHasBorder
   *          the b has border
   * @param bCommasInserted
   *          the b commas inserted
   * @param bFractionAllowed
   *          the b fraction allowed
   * @param bDecimalsAllowed
   *          the b decimals allowed
   * @param bLeadingZeroes
   *          the b leading zeroes
   * @param strName
   *          Name of the Numeric Entry Box
   * @param bTransferAllowed
   *          is transfer from Calculator Allowed
   */
  public NumericEntryData(int nType, Vector vecChoices, Color clrBorder, Color clrFill,
          ItemFont itemFont, boolean bVisible, int nBoxWidth, int nBoxHeight, Color textColor,
          int numberOfDigits, int nBaseLinePosition, int nNumericID, boolean bSignedFlag,
          boolean bHasBorder, boolean bCommasInserted, boolean bFractionAllowed,
          boolean bDecimalsAllowed, boolean bLeadingZeroes, String strName, boolean bTransferAllowed) {
    // The box width and height fill the base class's top and left position parameters, in that
    // order.
    super(nType, vecChoices, clrBorder, clrFill, itemFont, bVisible, nBoxWidth, nBoxHeight,
            textColor, strName);
    this.numberOfDigits = numberOfDigits;
    this.nBaseLinePosition = nBaseLinePosition;
    this.nNumericID = nNumericID;
    this.bSignedFlag = bSignedFlag;
    this.bHasBorder = bHasBorder;
    this.bCommasInserted = bCommasInserted;
    this.bFractionAllowed = bFractionAllowed;
    this.bDecimalsAllowed = bDecimalsAllowed;
    this.bLeadingZeroes = bLeadingZeroes;
    this.bTransferAllowed = bTransferAllowed;
  }

  /**
   * Gets the leading zeroes allowed.
   * 
   * @return the leading zeroes allowed
   */
  public boolean getLeadingZeroesAllowed() {
    return bLeadingZeroes;
  }

  /**
   * Gets the decimals allowed.
   * 
   * @return the decimals allowed
   */
  public boolean getDecimalsAllowed() {
    return bDecimalsAllowed;
  }

  /**
   * Gets the number of digits.
   * 
   * @return the number of digits
   */
  public int getNumberOfDigits() {
    return numberOfDigits;
  }

  /**
   * Gets the sign flag.
   * 
   * @return the sign flag
   */
  public boolean getSignedFlag() {
    return bSignedFlag;
  }

  /**
   * Gets the commas inserted.
   * 
   * @return the commas inserted
   */
  public boolean getCommasInserted() {
    return bCommasInserted;
  }

  /**
   * Gets the fraction allowed.
   * 
   * @return the fraction allowed
   */
  public boolean getFractionAllowed() {
    return bFractionAllowed;
  }

  /**
   * Gets the numeric id.
   * 
   * @return the numeric id
   */
  public int getNumericID() {
    return nNumericID;
  }

  /**
   * Gets the base line position.
   * 
   * @return the base line position
   */
  public int getBaseLinePosition() {
    return nBaseLinePosition;
  }

  /**
   * Checks for border.
   * 
   * @return true, if successful
   */
  public boolean hasBorder() {
    return bHasBorder;
  }

  /**
   * Gets the Transfer Allowed flag
   * 
   * @return true, if Transfer allowed from Calculator
   */
  public boolean isTransferAllowed() {
    return bTransferAllowed;
  }

  /**
   * Compare this NumericEntryData with Object object.
   * 
   * @param object
   *          the object
   * 
   * @return true, if equals
   */
  public boolean equals(Object object) {
    if (this == object)
      return true;
    if (!(object instanceof NumericEntryData))
      return false;
    // Base box fields must match before the numeric entry flags are compared.
    if (super.equals(object) == false)
      return false;

    NumericEntryData rhs = (NumericEntryData) object;

    // All ten numeric entry settings, including the calculator transfer flag, take part in
    // equality.
    if (this.bCommasInserted != rhs.bCommasInserted)
      return false;
    if (this.bDecimalsAllowed != rhs.bDecimalsAllowed)
      return false;
    if (this.bFractionAllowed != rhs.bFractionAllowed)
      return false;
    if (this.bHasBorder != rhs.bHasBorder)
      return false;
    if (this.bLeadingZeroes != rhs.bLeadingZeroes)
      return false;
    if (this.bSignedFlag != rhs.bSignedFlag)
      return false;
    if (this.nBaseLinePosition != rhs.nBaseLinePosition)
      return false;
    if (this.nNumericID != rhs.nNumericID)
      return false;
    if (this.numberOfDigits != rhs.numberOfDigits)
      return false;
    if (this.bTransferAllowed != rhs.bTransferAllowed)
      return false;
    return true;
  }

  /**
   * Returns the hashcode.
   * 
   * @return hash code
   */
  public int hashCode() {
    // The inherited hash combined with the numeric id, digit count and baseline that equals
    // compares.
    int h = 31 * (31 * super.hashCode() + nNumericID) + numberOfDigits;
    return 31 * h + nBaseLinePosition;
  }

}
