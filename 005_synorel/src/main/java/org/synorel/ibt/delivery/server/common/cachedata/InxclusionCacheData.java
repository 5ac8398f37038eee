package org.synorel.ibt.delivery.server.common.cachedata;

import java.io.Serializable;

/**
 * Object that hold the activity attribute information.
 *
 */
public class InxclusionCacheData implements Serializable {
  /**
   * Serial id.
   */
  private static final long serialVersionUID = -4317351673949702575L;

  /**
   * The id of package/section this attribute associated with.
   */
  private String pkgId;
  /**
   * The attribute.
   */
  private String attribute;
  /**
   * The rule.
   */
  private String rule;
  /**
   * A flag to indicate is this is exclusion attribute.
   */
  private boolean isExclusion;
  /**
   * A flag to indicate is this is across section attribute.
   */
  private boolean isAcrossSection;
  /**
   * The component type associated with this attribute.
   */
  private String compType;

  /**
   * The special instruction.
   */
  private String specialInstruction;

  /**
   * @return Returns the pkgId.
   */
  public String getPkgId() {
    // Every field may be null or false until its setter is called; nothing is validated.
    return pkgId;
  }// end getPkgId

  /**
   * @param newPkgId The pkgId to set.
   */
  public void setPkgId(final String newPkgId) {
    pkgId = newPkgId;
  }// end setPkgId

  /**
   * @return Returns the attribute.
   */
  public String getAttribute() {
    return attribute;
  }// end getAttribute

  /**
   * @param newAttribute The attribute to set.
   */
  public void setAttribute(final String newAttribute) {
    attribute = newAttribute;
  }// end setAttribute

  /**
   * @return Returns the rule.
   */
  public String getRule() {
    return rule;
  }// end getRule

  /**
   * @param newRule The rule to set.
   */
  public void setRule(final String newRule) {
    rule = newRule;
  }// end setRule

  /**
   * @return Returns the isExclusion.
   */
  public boolean isExclusion() {
    // The accessors are named without the "is" prefix of the field, setExclusion and
    // setAcrossSection, which bean tools use to pair them.
    return isExclusion;
  }// end isExclusion

  /**
   * @param newIsExclusion The isExclusion to set.
   */
  public void setExclusion(final boolean newIsExclusion) {
    isExclusion = newIsExclusion;
  }// end setExclusion

  /**
   * @return Returns the isAcrossSection.
   */
  public boolean isAcrossSection() {
    return isAcrossSection;
  }// end isAcrossSection

  /**
   * @param newIsAcrossSection The isAcrossSection to set.
   */
  public void setAcrossSection(final boolean newIsAcrossSection) {
    isAcrossSection = newIsAcrossSection;
  }// end setAcrossSection

  /**
   * @return Returns the compType.
   */
  public String getCompType() {
    return compType;
  }// end getCompType

  /**
   * @param newCompType The compType to set.
   */
  public void setCompType(final String newCompType) {
    compType = newCompType;
  }// end setCompType

  /**
   * @return Returns the specialInst.
   */
  public String getSpecialInst() {
    // The property is exposed as specialInst although the field is named specialInstruction;
    // callers must use this name.
    return specialInstruction;
  }// end getSpecialInst

  /**
   * @param newSpecialInst The specialInst to set.
   */
  public void setSpecialInst(final String newSpecialInst) {
    // The value is stored as given, and null is allowed.
    specialInstruction = newSpecialInst;
  }// end setSpecialInst

  /** time the rule was last changed */
  private long updateTimestamp;

  public void setUpdateTimestamp(final long newUpdateTimestamp) {
    updateTimestamp = newUpdateTimestamp;
  }
}// end class
