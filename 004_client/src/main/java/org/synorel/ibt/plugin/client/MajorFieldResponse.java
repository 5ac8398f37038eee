/*
 * Holds a major field choice as a code, a description and a type constant. Only the constant has a
 * setter after construction. equals and hashCode are derived from toString, which lists all three
 * fields, so each one takes part in equality.
 */
package org.synorel.ibt.plugin.client;

import java.io.Serializable;

public class MajorFieldResponse implements Serializable {
  private String code;
  private String description;
  private MajorTypeConstant majorTypeConstant;

  public MajorFieldResponse() {
  }

  public MajorFieldResponse(String code, String description, MajorTypeConstant majorTypeConstant) {
    this.code = code;
    this.description = description;
    this.majorTypeConstant = majorTypeConstant;
  }

  public String getCode() {
    return code;
  }

  public String getDescription() {
    return description;
  }

  public String toString() {
    StringBuffer strBuff = new StringBuffer();
    strBuff.append("\tcode = ").append(code).append("\n");
    strBuff.append("\tdescription = ").append(description).append("\n");
    strBuff.append("\tmajorTypeConstant = ").append(majorTypeConstant).append("\n");
    return strBuff.toString();
  }

  public boolean equals(Object obj) {
    // Two responses are equal when their toString texts match exactly.
    return ((obj instanceof MajorFieldResponse)) && (obj != null)
        && (obj.toString().compareTo(toString()) == 0);
  }

  public int hashCode() {
    return toString().hashCode();
  }

  /**
   * @return Returns the majorTypeConstant.
   */
  public MajorTypeConstant getMajorTypeConstant() {
    return this.majorTypeConstant;
  }

  /**
   * @param majorTypeConstant The majorTypeConstant to set.
   */
  public void setMajorTypeConstant(MajorTypeConstant majorTypeConstant) {
    this.majorTypeConstant = majorTypeConstant;
  }

}
