/*
 * Static factory that maps a registration system id to a ScoreReport; only "ALC" is handled, and
 * it yields a TexasScoreReport.
 */
package org.synorel.ibt.registration;

import org.synorel.ibt.delivery.common.componentdata.SKMScoreData;
import org.synorel.ibt.registration.texas.TexasScoreReport;

public class ScoreReportFactory {

  /**
   * Private so the class is used only through its static methods.
   */
  private ScoreReportFactory() {
  }

  public static ScoreReport getScoreReport(String approvedTypeCd, String registrationSystemId, SKMScoreData[] skmScoreDatas) throws ScoreReportException {
    TexasScoreReport scoreReport = null;
    if ("ALC".equals(registrationSystemId)) {
      scoreReport = new TexasScoreReport(approvedTypeCd, registrationSystemId, skmScoreDatas);
    }
    // Any id other than "ALC", including null, ends here with the id in the message.
    if (scoreReport == null) {
      throw new ScoreReportException("Unsupported regSysId [" + registrationSystemId + "]");
    }
    return scoreReport;
  }

  /**
   * This overload does not throw for an unknown id; it returns null, so callers must check the
   * result.
   */
  public static ScoreReport getScoreReport(String approvedTypeCd, String registrationSystemId) throws ScoreReportException {
    TexasScoreReport scoreReport = null;
    if ("ALC".equals(registrationSystemId)) {
      scoreReport = new TexasScoreReport(approvedTypeCd, registrationSystemId);
    }
    return scoreReport;
  }
}
