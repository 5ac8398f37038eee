package org.synorel.ibt.registration;

/** Utility class for generating Score Report
 */
public interface ScoreReport{
  /**
   * The int values accepted by getReport(int).
   */
  public static final int SCORE_REPORT_FOR_IBT_CLIENT = 1, SCORE_REPORT_FOR_PRINT =2;
  public static final String SCORE_REPORT_USERNAME = "reportuser";
  public static final String SCORE_REPORT_PASSWORD = "CHANGE_ME";
  
  /**
   * Returns the report for the given target.
   *
   * @param reportFor value to either print or IBT Client.
   * @return report.
   */
  public String getReport(int reportFor);
  /**
    * returns the photo as byte[]
   */
  public byte[] getPhoto();
  /**
   * Method getRegData.
   * @return RegData
   */
  public RegData getRegData();
  /**
   * Method getExtraRegData.
   * @return ExtraRegData
   */
  public ExtraRegData getExtraRegData();

}
