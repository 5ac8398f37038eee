/*
 * Holds one score reported for a candidate, keyed by a candidate id and a score id that the
 * constructor fixes and that have no setters. The name, description and score value are free
 * strings. Two flags record whether the score may be displayed and printed, and both start false.
 * Termination code handling and cloning come from ResultDataBase.
 */
package org.synorel.ibt.delivery.server.model.common;

/**
 * This is the data container for candidate's score result.
 * 
 */
public class ScoreResultData extends ResultDataBase {
  private static final long serialVersionUID = 8936597499823553874L;
  private String candidateId;
  private int scoreId;
  private String testScoreName;
  private String testScoreDesc;
  private String testScore;
  /**
   * False by default, so a score stays hidden until setScoreDisplayble(true) is called.
   */
  private boolean scoreDisplayble;
  private boolean testScorePrintable;

  public ScoreResultData(String candidateId, int scoreId) {
    this.candidateId = candidateId;
    this.scoreId = scoreId;
  }

  public String getCandidateId() {
    return candidateId;
  }

  public boolean isScoreDisplayble() {
    return scoreDisplayble;
  }

  public void setScoreDisplayble(boolean scoreDisplayble) {
    this.scoreDisplayble = scoreDisplayble;
  }

  public int getScoreId() {
    return scoreId;
  }

  public String getTestScore() {
    return testScore;
  }

  public void setTestScore(String testScore) {
    this.testScore = testScore;
  }

  public String getTestScoreDesc() {
    return testScoreDesc;
  }

  public void setTestScoreDesc(String testScoreDesc) {
    this.testScoreDesc = testScoreDesc;
  }

  public String getTestScoreName() {
    return testScoreName;
  }

  public void setTestScoreName(String testScoreName) {
    this.testScoreName = testScoreName;
  }

  public boolean isTestScorePrintable() {
    return testScorePrintable;
  }

  public void setTestScorePrintable(boolean testScorePrintable) {
    this.testScorePrintable = testScorePrintable;
  }

}
