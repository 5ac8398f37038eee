/*
 * Records how one form code relates to another within a package, program and test, with a relation
 * type and a creation time. Package, program and test are fixed by the constructor; the form
 * codes, type and time are set afterwards. Equality and hashing look only at the pair of form
 * codes.
 */
package org.synorel.ibt.delivery.server.model.common;

import java.io.Serializable;
import java.sql.Timestamp;

public class FormRelationshipData implements Serializable {

  /**
   * These are values stored in relationshipType; the setter accepts any string and does not check
   * it against them.
   */
  public static final String RELATIONSHIP_TYPE_CONTAIN = "1";
  public static final String RELATIONSHIP_TYPE_EQUIVALENT = "2";
  public static final String RELATIONSHIP_TYPE_SIMILAR = "3";

  private static final long serialVersionUID = -7523051868548778515L;

  private String pkgId;
  private String programCode;
  private String testCode;
  private String formCode;
  private String relatedFormCode;
  private String relationshipType;
  /**
   * Milliseconds since the epoch, or 0 when no timestamp was given.
   */
  private long createTime;

  public FormRelationshipData(String pkgId, String programCode, String testCode) {
    this.pkgId = pkgId;
    this.programCode = programCode;
    this.testCode = testCode;
  }

  public String getPkgId() {
    return pkgId;
  }
  public String getProgramCode() {
    return programCode;
  }
  public String getTestCode() {
    return testCode;
  }

  public String getFormCode() {
    return formCode;
  }
  public void setFormCode(String formCode) {
    this.formCode = formCode;
  }

  public String getRelatedFormCode() {
    return relatedFormCode;
  }
  public void setRelatedFormCode(String relatedFormCode) {
    this.relatedFormCode = relatedFormCode;
  }

  public String getRelationshipType() {
    return relationshipType;
  }
  public void setRelationshipType(String relationshipType) {
    this.relationshipType = relationshipType;
  }

  public long getCreateTime() {
    return createTime;
  }
  /**
   * A null timestamp stores 0, which toString then shows as the epoch instant.
   */
  public void setCreateTime(Timestamp createTime) {
    if (createTime != null) {
      this.createTime = createTime.getTime();
    }
    else {
      this.createTime = 0;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof FormRelationshipData))
      return false;
    else {
      FormRelationshipData data = (FormRelationshipData)obj;
      // Package, program, test, type and time are ignored, so two records for the same form pair
      // are equal even across packages. The argument's form codes are dereferenced and must be
      // non-null.
      return data.getFormCode().equals(formCode) &&
        data.getRelatedFormCode().equals(relatedFormCode);
    }
  }

  @Override
  public int hashCode() {
    // Takes the bitwise AND of the two hashes. Equal objects get equal codes, so this agrees with
    // equals; both codes must be set.
    return formCode.hashCode() & relatedFormCode.hashCode();
  }

  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();

    buffer.append("pkgId = ").append(pkgId).append("\n");
    buffer.append("programCode = ").append(programCode).append("\n");
    buffer.append("testCode = ").append(testCode).append("\n");
    buffer.append("formCode = ").append(formCode).append("\n");
    buffer.append("relatedFormCode = ").append(relatedFormCode).append("\n");
    buffer.append("relationshipType = ").append(relationshipType).append("\n");
    buffer.append("createTime = ").append(new Timestamp(createTime));

    return buffer.toString();
  }

}
