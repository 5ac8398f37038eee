/*
 * Collects the scored outcome of one item for one candidate. It records where the item sat in the
 * session, test, section, item table and item set, along with response and score codes, score
 * values, timing, click, mark and revision counts, audio file details and keystroke text. The
 * candidate, session, test, section and component ids and the sequence number are fixed at
 * construction. The rest are set by setters and keep default values until then, except the
 * revision count, which starts at -1. Keystrokes are appended piece by piece rather than set, and
 * toString gives a multi-line dump for logs.
 */
package org.synorel.ibt.delivery.server.model.common;

import java.math.BigDecimal;

public class ItemResultData extends ResultDataBase {

  private static final long serialVersionUID = -6394673458261608868L;

  private String candidateId;
  private String sessionCompId;
  private String testCompId;
  private String sectionCompId;
  private String compId;
  private int sequenceNum;
  private String itemTableCompId;
  private int itemTableSeqNum;
  private String itemSetCompId;
  private String scoreTypeCode;
  private String respTypeCode;
  private String respFormatCode;
  private int itemDeliverySeq;
  private double thetaScore;
  private String editCode;
  private int respCount;
  private int remainingTime;
  private int mouseClickCount;
  private String itemMarked;
  /**
   * Starts at -1 so the first incItemRevisedCount call yields 0; e.g. three calls on a fresh
   * object give 2.
   */
  private int itemRevisedCount = -1;
  private String essayEntryModeCode;
  private BigDecimal scoreValue;
  private int itemType;
  private int simulationPoolItemNo;
  private int respType;

  private String audioFileURL;
  private long audioFileSize;

  /**
   * Accumulates the text passed to addKeystroke; StringBuffer appends are synchronized.
   */
  private StringBuffer keystrokeBuffer = new StringBuffer();
  
  /**
   * These six values are the only ones without setters, so a result cannot be moved to another
   * candidate, item or position after creation.
   */
  public ItemResultData(String candidateId, String sessionCompId,
          String testCompId, String sectionCompId, String compId,
          int sequenceNum) {
    this.candidateId = candidateId;
    this.sessionCompId = sessionCompId;
    this.testCompId = testCompId;
    this.sectionCompId = sectionCompId;
    this.compId = compId;
    this.sequenceNum = sequenceNum;
  }

  public String getCandidateId() {
    return candidateId;
  }

  public String getCompId() {
    return compId;
  }

  public String getEditCode() {
    return editCode;
  }

  /**
   * Translates the score code: "0" gives Incorrect, "1" Correct, "2" Omit and "3" Not Seen. Any
   * other non-null code, such as "4" or "", gives "No Score", and null gives an empty string.
   */
  public String getEditCodeText() {
    if (editCode != null) {
        if (editCode.equals("0")) {
            return "Incorrect";
        }
        else if (editCode.equals("1")) {
            return "Correct";
        }
        else if (editCode.equals("2")) {
            return "Omit";
        }
        else if (editCode.equals("3")) {
            return "Not Seen";
        }
        else {
            return "No Score";
        }
    }
    else {
        return "";
    }
  }
  /**
   * The code is stored as given; getEditCodeText compares it by exact string, so " 1" or "01" read
   * as No Score.
   */
  public void setEditCode(String editCode) {
    this.editCode = editCode;
  }

  public String getEssayEntryModeCode() {
    return essayEntryModeCode;
  }

  public void setEssayEntryModeCode(String essayEntryModeCode) {
    this.essayEntryModeCode = essayEntryModeCode;
  }

  public int getItemDeliverySeq() {
    return itemDeliverySeq;
  }

  public void setItemDeliverySeq(int itemDeliverySeq) {
    this.itemDeliverySeq = itemDeliverySeq;
  }

  public String getItemMarked() {
    return itemMarked;
  }

  public void setItemMarked(String itemMarked) {
    this.itemMarked = itemMarked;
  }

  public int getItemRevisedCount() {
    return itemRevisedCount;
  }

  /**
   * Returns the counter to its starting value, so the next increment again gives 0.
   */
  public void resetItemRevisedCount() {
      itemRevisedCount = -1;
  }

  /**
   * No upper bound is checked; the count only rises by one per call until reset.
   */
  public void incItemRevisedCount() {
    itemRevisedCount++;
  }

  public String getItemSetCompId() {
    return itemSetCompId;
  }

  public void setItemSetCompId(String itemSetCompId) {
    this.itemSetCompId = itemSetCompId;
  }

  public String getItemTableCompId() {
    return itemTableCompId;
  }

  public void setItemTableCompId(String itemTableCompId) {
    this.itemTableCompId = itemTableCompId;
  }

  public int getItemTableSeqNum() {
    return itemTableSeqNum;
  }

  public void setItemTableSeqNum(int itemTableSeqNum) {
    this.itemTableSeqNum = itemTableSeqNum;
  }

  public int getItemType() {
    return itemType;
  }

  public void setItemType(int itemType) {
    this.itemType = itemType;
  }

  public int getMouseClickCount() {
    return mouseClickCount;
  }

  public void setMouseClickCount(int mouseClickCount) {
    this.mouseClickCount = mouseClickCount;
  }

  public int getRemainingTime() {
    return remainingTime;
  }

  public void setRemainingTime(int remainingTime) {
    this.remainingTime = remainingTime;
  }

  public int getRespCount() {
    return respCount;
  }

  public void setRespCount(int respCount) {
    this.respCount = respCount;
  }

  public String getRespFormatCode() {
    return respFormatCode;
  }

  public void setRespFormatCode(String respFormatCode) {
    this.respFormatCode = respFormatCode;
  }

  public String getRespTypeCode() {
    return respTypeCode;
  }

  public void setRespTypeCode(String respTypeCode) {
    this.respTypeCode = respTypeCode;
  }

  public String getScoreTypeCode() {
    return scoreTypeCode;
  }

  public void setScoreTypeCode(String scoreTypeCode) {
    this.scoreTypeCode = scoreTypeCode;
  }

  public BigDecimal getScoreValue() {
    return scoreValue;
  }

  public void setScoreValue(BigDecimal scoreValue) {
    this.scoreValue = scoreValue;
  }

  public String getSectionCompId() {
    return sectionCompId;
  }

  public int getSequenceNum() {
    return sequenceNum;
  }

  public String getSessionCompId() {
    return sessionCompId;
  }

  public int getSimulationPoolItemNo() {
    return simulationPoolItemNo;
  }

  public void setSimulationPoolItemNo(int simulationPoolItemNo) {
    this.simulationPoolItemNo = simulationPoolItemNo;
  }

  public String getTestCompId() {
    return testCompId;
  }

  public double getThetaScore() {
    return thetaScore;
  }

  public void setThetaScore(double thetaScore) {
    this.thetaScore = thetaScore;
  }

  public int getRespType() {
    return respType;
  }

  public void setRespType(int respType) {
    this.respType = respType;
  }

  public long getAudioFileSize() {
    return audioFileSize;
  }

  public void setAudioFileSize(long audioFileSize) {
    this.audioFileSize = audioFileSize;
  }

  public String getAudioFileURL() {
    return audioFileURL;
  }

  public void setAudioFileURL(String audioFileURL) {
    this.audioFileURL = audioFileURL;
  }
  
  /**
   * Returns everything appended so far as one string; an object with no keystrokes returns an
   * empty string.
   */
  public String getKeystroke() {
    return keystrokeBuffer.toString();
  }
  
  /**
   * Pieces are joined with no separator, e.g. adding "ab" then "c" gives "abc"; a null piece
   * appends the text "null", as StringBuffer.append(String) does.
   */
  public void addKeystroke(String keystroke) {
    keystrokeBuffer.append(keystroke);
  }

  @Override
  public String toString() {
    // Each field goes on its own tab-indented line, and null objects print as "null". The theta
    // score and keystroke text are not included.
    StringBuffer sf = new StringBuffer("ItemResultData:\n");
    sf.append("\tcandidateId = ").append(candidateId).append("\n");
    sf.append("\tsessionCompId = ").append(sessionCompId).append("\n");
    sf.append("\ttestCompId = ").append(testCompId).append("\n");
    sf.append("\tsectionCompId = ").append(sectionCompId).append("\n");
    sf.append("\tcompId = ").append(compId).append("\n");
    sf.append("\tsequenceNum = ").append(sequenceNum).append("\n");
    sf.append("\titemTableCompId = ").append(itemTableCompId).append("\n");
    sf.append("\titemTableSeqNum = ").append(itemTableSeqNum).append("\n");
    sf.append("\titemSetCompId = ").append(itemSetCompId).append("\n");
    sf.append("\tscoreTypeCode = ").append(scoreTypeCode).append("\n");
    sf.append("\trespTypeCode = ").append(respTypeCode).append("\n");
    sf.append("\trespFormatCode = ").append(respFormatCode).append("\n");
    sf.append("\titemDeliverySeq = ").append(itemDeliverySeq).append("\n");
    sf.append("\teditCode = ").append(editCode).append("\n");
    sf.append("\trespCount = ").append(respCount).append("\n");
    sf.append("\tremainingTime = ").append(remainingTime).append("\n");
    sf.append("\tmouseClickCount = ").append(mouseClickCount).append("\n");
    sf.append("\titemMarked = ").append(itemMarked).append("\n");
    // Prints -1 when the count was never incremented or was last reset.
    sf.append("\titemRevisedCount = ").append(itemRevisedCount).append("\n");
    sf.append("\tessayEntryModeCode = ").append(essayEntryModeCode).append("\n");
    // The score prints through BigDecimal.toString, so a value such as new BigDecimal("1E+3")
    // appears in exponent form.
    sf.append("\tscoreValue = ").append(scoreValue).append("\n");
    sf.append("\titemType = ").append(itemType).append("\n");
    sf.append("\tsimulationPoolItemNo = ").append(simulationPoolItemNo).append("\n");
    sf.append("\trespType = ").append(respType).append("\n");
    sf.append("\taudioFileURL = ").append(audioFileURL).append("\n");
    sf.append("\taudioFileSize = ").append(audioFileSize).append("\n");

    return sf.toString();
  }

}
