/*
 * Read-only triple naming a demographic, a rule applied to it, and that rule's value.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

public class StnDemographicParamData {
  private String demographicName;

  private String ruleName;

  private String ruleValue;

  public String getDemographicName() {
    return demographicName;
  }

  public String getRuleName() {
    return ruleName;
  }

  public String getRuleValue() {
    return ruleValue;
  }

}
