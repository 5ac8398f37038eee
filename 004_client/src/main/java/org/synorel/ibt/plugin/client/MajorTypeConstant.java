package org.synorel.ibt.plugin.client;

/**
 * This class defines the constant MajorTypeConstant
 *
 */
public final class MajorTypeConstant extends ConstantObject {

  /**
   * Package-private so that new values can be created only inside this package.
   */
  MajorTypeConstant() {
    super("");
  }

  private String xmlMajorName;
  private String xmlMajorCode;

  MajorTypeConstant(String name, String majorName, String majorCode) {
    super(name);
    xmlMajorName = majorName;
    xmlMajorCode = majorCode;
  }

  /**
   * Indicates retrieved from GRE.
   */
  public static final MajorTypeConstant GRE_GRADUATE_MAJOR = new MajorTypeConstant(
      "GRE_GRADUATE_MAJOR", "UndergraduateMajorName", "UndergraduateMajorCode");

  /**
   * Indicates retrieved from PRAXIS.
   */
  public static final MajorTypeConstant PRAXIS_UNDERGRADUATE_MAJOR = new MajorTypeConstant(
      "PRAXIS_UNDERGRADUATE_MAJOR", "UndergraduateMajorName", "UndergraduateMajorCode");

  /**
   * Indicates retrieved from PRAXIS.
   */
  public static final MajorTypeConstant PRAXIS_GRADUATE_MAJOR = new MajorTypeConstant(
      "PRAXIS_GRADUATE_MAJOR", "GraduateMajorName", "GraduateMajorCode");

  /**
   * Indicates retrieved from PRAXIS.
   */
  public static final MajorTypeConstant PRAXIS_CERTIFICATION_AREA = new MajorTypeConstant(
      "PRAXIS_CERTIFICATION_AREA", "CertificationAreaName", "CertificationAreaCode");

  /**
   * @return Returns the xmlMajorName.
   */
  public String getXmlMajorName() {
    return xmlMajorName;
  }

  /**
   * @return Returns the xmlMajorCode.
   */
  public String getXmlMajorCode() {
    return xmlMajorCode;
  }

}
