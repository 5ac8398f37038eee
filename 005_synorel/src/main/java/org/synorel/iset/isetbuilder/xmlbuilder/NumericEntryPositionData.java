package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.Vector;

/**
 * NumericEntryPositionData.java
 * 
 * The class stores the numeric entry attributes and the positions of the numeric entry boxes.
 */

public class NumericEntryPositionData extends XmlInstructionBase {

  /**
   * One point per 2303 child, kept in document order; the vector is returned directly, not copied.
   */
  private Vector<Point> positions = new Vector<Point>();
  private int numericIdentifier;
  private boolean commasInserted;
  private boolean leadingZero;
  private boolean signedFlag;
  private boolean fractionAllowed;
  private boolean decimalsAllowed;
  private int numberOfDigits;
  private ItemFont boldItemFont;
  private boolean calcTransferAllowed;

  /**
   * Attributes are read from pData's current tag before any state change, so the caller must
   * already be on the numeric entry tag.
   */
  public NumericEntryPositionData(XmlInstructionBase parent, ItemNode pData, ItemNode pSubObject)
      throws Exception {
    readNumericAttributes(pData);
    setParent(parent);
    setInstructionTask(1177);
    // The state is saved and restored around P's construction, so the model cannot leave
    // pSubObject moved.
    pSubObject.pushState();
    setInstructModel(new NumericEntryModel(pSubObject));
    pSubObject.popState();
    updateData(pData, pSubObject);
  }

  /**
   * method to collect the positions of the numeric entry boxes.
   * 
   * @param pData
   * @param pSubObject
   */

  public void updateData(ItemNode pData, ItemNode pSubObject) {
    pData.pushState();

    boolean t_ok = pData.setToChild();
    ItemAttribute sAtt = null;
    Point numPoint;
    while (t_ok) {
      switch (pData.getTagType()) {
        case 2303:
          numPoint = new Point();
          // Unlike the other readers, this loop uses the child's attributes without calling
          // setItemAttrib first.
          sAtt = pData.getFirstAttribute();
          while (sAtt != null) {
            switch (sAtt.getTagType()) {
              case 2300:
                numPoint.x = sAtt.getIntValue();
                break;
              case 2301:
                numPoint.y = sAtt.getIntValue();
                break;
              default:
                break;
            }
            sAtt = pData.getNextAttribute();
          }
          positions.add(numPoint);
          break;

        default:
          break;
      }
      t_ok = pData.setToNext();
    }
    pData.popState();

  }

  public Vector<Point> getNumericEntryPositions() {
    return positions;
  }

  /**
   * Reads the same attribute tags as the other numeric classes but has no baseline case. It does
   * not save or restore the node's state.
   */
  private void readNumericAttributes(ItemNode pData) {

    ItemAttribute attr = pData.getFirstAttribute();
    while (attr != null) {
      switch (attr.getTagType()) {
        case 2268:
          setNumberOfDigits(attr.getIntValue());
          break;
        case 2269:
          // Defaults here are all false or 0, unlike NumericEntryData, where decimals and commas
          // default to true.
          setDecimalsAllowed(attr.getStringValue().equalsIgnoreCase("yes"));
          break;
        case 2270:
          setSignedFlag(attr.getStringValue().equalsIgnoreCase("yes"));
          break;
        case 2271:
          setCommasInserted(attr.getStringValue().equalsIgnoreCase("yes"));
          break;
        case 2272:
          setLeadingZeroesAllowed(attr.getStringValue().equalsIgnoreCase("yes"));
          break;
        case 2273:
          setFractionAllowed(attr.getStringValue().equalsIgnoreCase("yes"));
          break;
        // The identifier stays 0 when this attribute is missing.
        case 2304:
          setNumericIdentifier(attr.getIntValue());
          break;

        default:
          break;
      }

      attr = pData.getNextAttribute();
    }
  }

  /**
   * returns the numeric identifier.
   * 
   * @return the numericIdentifier
   */
  public int getNumericIdentifier() {
    return numericIdentifier;
  }

  /**
   * set the numeric identifier.
   * 
   * @param numericIdentifier the numericIdentifier to set
   */
  public void setNumericIdentifier(int numericIdentifier) {
    this.numericIdentifier = numericIdentifier;
  }

  /**
   * returns the comma inserted information.
   * 
   * @return the commasInserted
   */
  public boolean isCommaInserted() {
    return commasInserted;
  }

  /**
   * set the comma inserted information.
   * 
   * @param commasInserted the commasInserted to set
   */
  public void setCommasInserted(boolean commasInserted) {
    this.commasInserted = commasInserted;
  }

  /**
   * returns the leading zero information.
   * 
   * @return the leadingZero
   */
  public boolean isLeadingZero() {
    return leadingZero;
  }

  /**
   * set the leading zero information.
   * 
   * @param leadingZero the leadingZero to set
   */
  public void setLeadingZeroesAllowed(boolean leadingZero) {
    this.leadingZero = leadingZero;
  }

  /**
   * returns the signed flag information.
   * 
   * @return the signedFlag
   */
  public boolean isSignedFlag() {
    return signedFlag;
  }

  /**
   * set the signed flag information.
   * 
   * @param signedFlag the signedFlag to set
   */
  public void setSignedFlag(boolean signedFlag) {
    this.signedFlag = signedFlag;
  }

  /**
   * returns the fraction allowed information.
   * 
   * @return the fractionAllowed
   */
  public boolean isFractionAllowed() {
    return fractionAllowed;
  }

  /**
   * set the fraction allowed information.
   * 
   * @param fractionAllowed the fractionAllowed to set
   */
  public void setFractionAllowed(boolean fractionAllowed) {
    this.fractionAllowed = fractionAllowed;
  }

  /**
   * returns the decimals allowed information.
   * 
   * @return the decimalsAllowed
   */
  public boolean isDecimalsAllowed() {
    return decimalsAllowed;
  }

  /**
   * set the decimals allowed information.
   * 
   * @param decimalsAllowed the decimalsAllowed to set
   */
  public void setDecimalsAllowed(boolean decimalsAllowed) {
    this.decimalsAllowed = decimalsAllowed;
  }

  /**
   * returns the number of digits information.
   * 
   * @return the numberOfDigits
   */
  public int getNumberOfDigits() {
    return numberOfDigits;
  }

  /**
   * set the number of digits information.
   * 
   * @param numberOfDigits the numberOfDigits to set
   */
  public void setNumberOfDigits(int numberOfDigits) {
    this.numberOfDigits = numberOfDigits;
  }

  /**
   * return the border width.
   * 
   * @return border width
   */
  public int getBorderWidth() {
    // Casts the instruct model to BoxInstructModel; the border width is 1 unless the model, box and border all
    // exist.
    if ((getInstructModel() != null) && (((BoxInstructModel) getInstructModel()).getBoxModel() != null)
        && (((BoxInstructModel) getInstructModel()).getBoxModel().getBoxBorder() != null)) {
      return ((BoxInstructModel) getInstructModel()).getBoxModel().getBoxBorder().getWidth();
    } else {
      return 1;
    }
  }

  /**
   * return the border type.
   * 
   * @return border type
   */
  public int getBorderType() {
    // Returns 15001 unless the model, box and border all exist.
    if ((getInstructModel() != null) && (((BoxInstructModel) getInstructModel()).getBoxModel() != null)
        && (((BoxInstructModel) getInstructModel()).getBoxModel().getBoxBorder() != null)) {
      return ((BoxInstructModel) getInstructModel()).getBoxModel().getBoxBorder().getBorderType();
    } else {
      return 15001;
    }
  }

  /**
   * return the border color.
   * 
   * @return border color
   */
  public Color getBorderColor() {
    // Also needs the border color to be non-null; otherwise DEFAULT_BACK_COLOR is returned.
    if (getInstructModel() != null) {
      BoxModel boxModel = ((BoxInstructModel) getInstructModel()).getBoxModel();
      if ((boxModel != null) && (boxModel.getBoxBorder() != null)
          && (boxModel.getBoxBorder().getColor() != null)) {
        return boxModel.getBoxBorder().getColor();
      }
    }
    return DEFAULT_BACK_COLOR;
  }

  /**
   * No reader in this class sets this flag, so it stays false unless this setter is called.
   */
  public void setCalcTransfetAllowed(boolean calcTransfer) {
    calcTransferAllowed = calcTransfer;
  }

  public boolean isCalcTransferAllowed() {
    return calcTransferAllowed;
  }

  /**
   * The bold font is cached on first call, in the same way as NumericEntryData.
   */
  @Override
  public ItemFont getItemFont() {
    if (boldItemFont == null) {
      if (!super.getItemFont().isBold()) {
        boldItemFont = new ItemFont(super.getItemFont().getFontName(), Font.BOLD, super.getItemFont()
            .getSize());
      } else {
        boldItemFont = super.getItemFont();
      }
    }
    return boldItemFont;
  }
}
