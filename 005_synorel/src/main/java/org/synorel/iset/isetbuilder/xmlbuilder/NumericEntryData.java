/*
 * Builds the numeric-entry instruction of an item from two item nodes. The constructor requires an
 * itemnumericresponsemodel tag on the model node and wraps it in a NumericEntryModel, then
 * updateData reads the entry's options from the data node. Attributes are matched by tag code into
 * fields whose initial values stand when a tag is absent, so decimals and commas default to
 * allowed, the baseline to 16001 and the id to -1. The getters expose these settings, the border
 * comes from the model, and the font is forced to bold.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Font;

/**
 * NumericEntryData.java
 * 
 * Class stores the numeric response information.
 */

public class NumericEntryData extends XmlInstructionBase {
  /**
   * Flags and counts filled from yes/no or integer attributes in updateData; each keeps its
   * initializer when its attribute is missing.
   */
  private boolean leadingZeroesAllowed;
  private boolean decimalsAllowed = true;
  private int numberOfDigits;
  private boolean signedFlag;
  private boolean commasInserted = true;
  private boolean fractionAllowed;
  /**
   * Baseline code chosen from the 3445 attribute's value tag; 16001 is both the default and the
   * result for value tag 3444.
   */
  private int baseLinePosition = 16001;
  /**
   * Stays -1 when no 2304 attribute is present.
   */
  private int numericId = -1;
  /**
   * Bold form of the inherited font, built on the first getItemFont call and reused after that.
   */
  private ItemFont boldItemFont;
  private boolean calculatorTransferAllowed;

  /**
   * default constructor.
   */
  public NumericEntryData() {}

  /**
   * Constructor of NumericEntryData.
   * 
   * @param parent Pointer to the parent document object
   * @param pData Pointer to parent document data
   * @param pNumericModel numeric response model node
   */
  public NumericEntryData(XmlInstructionBase parent, ItemNode pData, ItemNode pNumericModel)
      throws Exception {
    setParent(parent);
    setInstructionTask(1097);

    pNumericModel.pushState();
    if (pNumericModel.setCurrentTag("itemnumericresponsemodel")) {
      setInstructModel(new NumericEntryModel(pNumericModel));
    } else {
      // A model node without this tag stops construction with an exception, so this constructor
      // never yields an object without a NumericEntryModel.
      throw new Exception("Tag not Found: itemnumericresponsemodel");
    }

    pNumericModel.popState();
    updateData(pData, pNumericModel);
  }

  /**
   * method to set up all numeric response information.
   * 
   * @param pData pointer to parent node.
   * @param pSubObject sub object
   */

  public void updateData(ItemNode pData, ItemNode pSubObject) throws Exception {
    // Two passes, each between its own push and pop, so the second pass starts from the node
    // position the caller passed in, not from the numeric_response tag.
    pData.pushState();

    pData.setCurrentTag("numeric_response");
    pData.setItemAttrib();

    ItemAttribute attr = pData.getFirstAttribute();
    while (attr != null) {
      switch (attr.getTagType()) {
        case 2274:
          // Only a case-insensitive "yes" enables transfer; "no", other text or a missing 2274
          // attribute leaves it false.
          calculatorTransferAllowed = attr.getStringValue().equalsIgnoreCase("yes");
          break;

        default:
          break;
      }
      attr = pData.getNextAttribute();
    }
    pData.popState();

    pData.pushState();
    // This pass reads the attributes of the node as the caller positioned it, so digits, sign,
    // commas, leading zeroes, fraction, id and baseline come from there.
    pData.setItemAttrib();
    attr = pData.getFirstAttribute();
    while (attr != null) {
      switch (attr.getTagType()) {
        case 2268:
          setNumberOfDigits(attr.getIntValue());
          break;
        case 2269:
          // Any value other than a case-insensitive "yes" gives false, so a present "no" turns off
          // the default-true decimals, and the same holds for commas below.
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
        case 2304:
          numericId = attr.getIntValue();
          break;
        case 3445:
          // Example: value tag 4019 sets 16003 and 4020 sets 16002; an unlisted value tag leaves
          // the baseline unchanged.
          switch (attr.getValueTagType()) {
            case 3444:
              baseLinePosition = 16001;
              break;
            case 4019:
              baseLinePosition = 16003;
              break;
            case 4020:
              baseLinePosition = 16002;
              break;

            default:
              break;
          }
          break;

        default:
          break;
      }
      attr = pData.getNextAttribute();
    }
    pData.popState();
  }

  public boolean getLeadingZeroesAllowed() {
    return leadingZeroesAllowed;
  }

  public void setLeadingZeroesAllowed(boolean aZero) {
    leadingZeroesAllowed = aZero;
  }

  public boolean getDecimalsAllowed() {
    return decimalsAllowed;
  }

  public void setDecimalsAllowed(boolean aValue) {
    decimalsAllowed = aValue;
  }

  public int getNumberOfDigits() {
    return numberOfDigits;
  }

  public void setNumberOfDigits(int aNum) {
    numberOfDigits = aNum;
  }

  public boolean getSignedFlag() {
    return signedFlag;
  }

  public void setSignedFlag(boolean yesAllowed) {
    signedFlag = yesAllowed;
  }

  public boolean getCommasInserted() {
    return commasInserted;
  }

  public void setCommasInserted(boolean commIns) {
    commasInserted = commIns;
  }

  public boolean getFractionAllowed() {
    return fractionAllowed;
  }

  public void setFractionAllowed(boolean isAllowed) {
    fractionAllowed = isAllowed;
  }

  public int getNumericID() {
    return numericId;
  }

  public void setNumericID(int responseidentifier) {
    this.numericId = responseidentifier;
  }

  public int getBaseLinePosition() {
    return baseLinePosition;
  }

  public void setBaseLinePosition(int baseLinePosition) {
    this.baseLinePosition = baseLinePosition;
  }

  /**
   * Without a NumericEntryModel the box counts as bordered.
   */
  public boolean hasBorder() {
    // The main constructor sets a NumericEntryModel here; with no model, as after the default
    // constructor, the box is treated as bordered.
    if (getInstructModel() != null) {
      return ((NumericEntryModel) getInstructModel()).hasBorder();
    } else {
      return true;
    }
  }

  @Override
  public ItemFont getItemFont() {
    // Built once and cached, so a later change to the inherited font is not picked up. Example: a
    // plain size-12 inherited font gives a new bold size-12 font of the same name, while an
    // already bold font is reused as is.
    if (boldItemFont == null) {
      if (!super.getItemFont().isBold()) {
        boldItemFont = new ItemFont(super.getItemFont().getFontName(), Font.BOLD, super
            .getItemFont().getSize());
      } else {
        boldItemFont = super.getItemFont();
      }
    }
    return boldItemFont;
  }

  public boolean isCalculatorTransferAllowed() {
    return calculatorTransferAllowed;
  }
}
