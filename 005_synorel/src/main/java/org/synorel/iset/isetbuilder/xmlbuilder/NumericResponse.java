/*
 * Reads a numeric response from one item node by visiting three tags in turn: numeric_response for
 * the calculator-transfer flag, numeric_entry for the digit, sign, comma, leading-zero, fraction,
 * id and baseline options, and item_response_information for the length limits. The constructor
 * runs Response's common update first, clears the timed flag, then runs these reads. A length
 * limit found in the last tag turns timed on, which isTimed reports. Fields not set by an
 * attribute keep their initial values.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * This class provides the data for the numeric response type.
 * 
 */

public class NumericResponse extends Response {
  private boolean calculatorTransferAllowed;
  private boolean leadingZeroesAllowed;
  private boolean decimalsAllowed = true;
  private int numberOfDigits;
  private boolean signedFlag;
  private boolean commasInserted = true;
  private boolean fractionAllowed;
  /**
   * Default baseline; the 3445 attribute replaces it only for the value tags 3444, 4019 and 4020.
   */
  private int baseLinePosition = 16001;
  /**
   * Stays -1 when no 2304 attribute is present.
   */
  private int numericId = -1;
  private int minLength;
  private int maxLength;
  /**
   * Set true by either length limit; both limits stay 0 when their attributes are absent.
   */
  private boolean timed;


  /**
   * Constructor NumericResponse.
   * 
   * @param m_obj container tag.
   * @param type
   * @param itemType
   * @throws Exception
   */
  public NumericResponse(ItemNode m_obj, int type, int itemType) throws Exception {
    // Common Response data is read with the type and item type first; the one-argument updateData
    // then adds the numeric fields.
    super.updateData(m_obj, type, itemType);
    // Cleared before updateData so that only a length attribute found in readResponseInfo makes
    // the response timed.
    timed = false;
    updateData(m_obj);
  }

  @Override
  public void updateData(ItemNode m_obj) throws Exception {
    // All three tag moves happen inside this saved state, and popState returns the node to where
    // the caller had it. The helpers push and pop their own state, so each setCurrentTag below
    // starts from the position the helper was given.
    m_obj.pushState();
    m_obj.setCurrentTag("numeric_response");
    m_obj.setItemAttrib();
    ItemAttribute attr = m_obj.getFirstAttribute();
    while (attr != null) {
      switch (attr.getTagType()) {
        case 2274:
          // Only a case-insensitive "yes" allows transfer; any other value or a missing attribute
          // leaves it false.
          setCalculatorTransferAllowed(attr.getStringValue().equalsIgnoreCase("yes"));
          break;
        default:
          break;
      }
      attr = m_obj.getNextAttribute();
    }

    m_obj.setCurrentTag("numeric_entry");
    updateEntryData(m_obj);

    m_obj.setCurrentTag("item_response_information");
    readResponseInfo(m_obj);

    m_obj.popState();
  }

  private void readResponseInfo(ItemNode m_obj) {
    m_obj.pushState();
    m_obj.setItemAttrib();
    ItemAttribute attr = m_obj.getFirstAttribute();
    while (attr != null) {
      switch (attr.getTagType()) {
        // Either 4024 or 4025 alone marks the response timed. Example: only 4025 with value 30
        // sets maxLength to 30, leaves minLength 0 and makes isTimed return true.
        case 4024:
          minLength = attr.getIntValue();
          timed = true;
          break;
        case 4025:
          maxLength = attr.getIntValue();
          timed = true;
          break;
        default:
          break;
      }
      attr = m_obj.getNextAttribute();
    }
    m_obj.popState();
  }

  /**
   * returns true if calculator data transfer is allowed.
   * 
   * @return true if calculator data transfer is allowed.
   */
  public boolean isCalculatorTransferAllowed() {
    return calculatorTransferAllowed;
  }

  /**
   * setter for the calculator transfer allowed.
   * 
   * @param calculatorTransferAllowed setter for the calculator transfer allowed.
   */
  public void setCalculatorTransferAllowed(boolean calculatorTransferAllowed) {
    this.calculatorTransferAllowed = calculatorTransferAllowed;
  }

  /**
   * Reads the attributes of the node's current tag, which updateData sets to numeric_entry; a
   * caller of this public method must position the node first.
   */
  public void updateEntryData(ItemNode pData) throws Exception {
    pData.pushState();

    pData.setItemAttrib();
    ItemAttribute attr = pData.getFirstAttribute();
    while (attr != null) {
      switch (attr.getTagType()) {
        case 2268:
          setNumberOfDigits(attr.getIntValue());
          break;
        case 2269:
          // Any value other than a case-insensitive "yes" gives false, so a present "no" overrides
          // the true defaults of decimals and commas.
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
          // Example: value tag 4019 gives 16002 and 4020 gives 16003; an unlisted value tag leaves
          // the current baseline.
          switch (attr.getValueTagType()) {
            case 3444:
              baseLinePosition = 16001;
              break;
            case 4019:
              baseLinePosition = 16002;
              break;
            case 4020:
              baseLinePosition = 16003;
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

  @Override
  public boolean isTimed() {
    return timed;
  }

}
