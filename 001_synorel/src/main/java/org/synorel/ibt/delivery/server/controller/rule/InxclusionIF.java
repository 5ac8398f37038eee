package org.synorel.ibt.delivery.server.controller.rule;

import java.io.Serializable;

/**
 * 
 * InxclusionIF.java
 * Implements exclusion/inclusion rules for items
 */
public interface InxclusionIF extends Serializable {
  /**
   * @param sectionId section Id
   * @param attribute attribute value
   * @return true if the item with the attirbute value and section Id should be
   *         excluded; false otherwise
   */
  public boolean isExcluded(String sectionId, String attribute);
  
  /**
   * @param sectionId section Id
   * @param attribute attribute values
   * @return true if the item with the attirbute value and section Id should be
   *         excluded; false otherwise
   */
  public boolean isExcluded(String sectionId, String[] attribute);
  
  /**
   * @param sectionId section Id
   * @param attribute attribute value
   * @return true if the item with the attirbute value and section Id should be
   *         included; false otherwise
   */
  public boolean isIncluded(String sectionId, String attribute);
  
  /**
   * @param sectionId section Id
   * @param attribute attribute values
   * @return true if the item with the attirbute value and section Id should be
   *         included; false otherwise
   */
  public boolean isIncluded(String sectionId, String[] attribute);
  
  /**
   * @param sectionId section Id
   * @param attribute attribute values
   */
  public void removeInclusion(String sectionId, String[] attribute);
  
  /**
   * @param sectionId section Id
   * @param attribute attribute value
   */
  public void addRule(String sectionId, String attribute);
  
  /**
   * @param sectionId section Id
   * @param attribute attribute values
   */
  public void addRule(String sectionId, String[] attribute);
  
  /**
   * @return true if there exists exclusion rules created; otherwise false
   */
  public boolean hasExclusionRule();
  
  /**
   * @return true if there exists inclusion rules created; otherwise false
   */
  public boolean hasInclusionRule();
}
