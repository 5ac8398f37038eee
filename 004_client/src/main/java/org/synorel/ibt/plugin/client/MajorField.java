/*
 * Holds one major or field entry as a code and a description, with an optional type constant. It
 * can be built from a "code,description" line and written back with toCsvLine. Ordering uses the
 * description ignoring case, while equality and hash come from the toString text of all three
 * fields.
 */
package org.synorel.ibt.plugin.client;

import java.io.Serializable;
import java.util.StringTokenizer;

public class MajorField implements Serializable, Comparable<MajorField> {

  private String code;
  private String description;
  private MajorTypeConstant majorTypeConstant;

  public MajorField() {}

  public MajorField(String code, String description, MajorTypeConstant majorTypeConstant) {

    // This constructor rejects any null argument before assigning a field.
    if (code == null) {
      throw new IllegalArgumentException("code cannot be null");
    }

    if (description == null) {
      throw new IllegalArgumentException("description cannot be null");
    }

    if (majorTypeConstant == null) {
      throw new IllegalArgumentException("majorTypeConstant cannot be null");
    }

    this.code = code;
    this.description = description;
    this.majorTypeConstant = majorTypeConstant;
  }

  /**
   * Parses "code,description". StringTokenizer never returns null, so the checks below cannot
   * fire, and a line with fewer than two tokens throws NoSuchElementException. Commas after the
   * first stay in the description, and majorTypeConstant stays null.
   */
  public MajorField(String line) {

    StringTokenizer st = new StringTokenizer(line, ",");
    code = st.nextToken();
    // nextToken("") switches the delimiter set to empty, so it returns everything left, including
    // the comma that follows the code; substring(1) drops that comma. For example, "101,Arts,
    // Fine" gives code "101" and description "Arts, Fine".
    description = st.nextToken("").substring(1);

    if (code == null) {
      throw new IllegalArgumentException("code cannot be null");
    }

    if (description == null) {
      throw new IllegalArgumentException("description cannot be null");
    }
  }

  public String toCsvLine() {
    // Produces the form the line constructor reads, without any "DEFAULT: " prefix and without the
    // type constant.
    return code + "," + description;
  }

  public String getCode() {
    return code;
  }

  public String getDescription() {
    return description;
  }

  /**
   * @return Returns the majorTypeConstant.
   */
  public MajorTypeConstant getMajorTypeConstant() {
    return majorTypeConstant;
  }

  /**
   * @param majorTypeConstant The majorTypeConstant to set.
   */
  public void setMajorTypeConstant(MajorTypeConstant majorTypeConstant) {
    this.majorTypeConstant = majorTypeConstant;
  }

  public String toString() {

    StringBuffer strBuff = new StringBuffer();

    strBuff.append("\tcode = ").append(code).append("\n");
    strBuff.append("\tdescription = ").append(description).append("\n");
    strBuff.append("\tmajorTypeConstant = ").append(majorTypeConstant).append("\n");

    return strBuff.toString();
  }

  @Override
  public boolean equals(Object obj) {

    return obj instanceof MajorField && obj != null && obj.toString().compareTo(toString()) == 0;
  }

  @Override
  public int hashCode() {

    return toString().hashCode();
  }

  /**
   * Compares only descriptions, ignoring case. Two majors whose descriptions differ only in case,
   * or whose codes differ, compare as 0 while not being equal. A null argument sorts after this
   * one.
   */
  public int compareTo(MajorField major) {

    if (major == null) {
      return -1;
    }
    return getDescription().compareToIgnoreCase(major.getDescription());
  }
}
