/*
 * Collects the state of one delivered section for a candidate: where it sits in a session and
 * test, its timing, adaptive scoring figures, counts of operational and pretest items, and which
 * assembler units were delivered at each delivery step. The four ids passed to the constructor are
 * fixed. Callers set everything else, and nothing is validated. Delivered units are stored by
 * addAssemblerUnitDeliveried and read back by first asking getDeliverySteps for the step numbers,
 * then calling getAssemblerUnitDeliveried for each one.
 */
package org.synorel.ibt.delivery.server.model.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.mst.componentdata.AssemblerUnitData;

/**
 * This class is used to store section related results.
 * 
 */
public class SectionResultData extends ResultDataBase {
  /**
   * Section types use 1 to 5 and content types use 10 to 12, so the two groups never share a
   * value. setSectionType and setContentType still accept any int.
   */
  public static final int SECTION_TYPE_ECP = 1;
  public static final int SECTION_TYPE_OPERATIONAL = 2;
  public static final int SECTION_TYPE_PRETEST = 3;
  public static final int SECTION_TYPE_SAMPLE = 4;
  public static final int SECTION_TYPE_RESEACH = 5;

  public static final int CONTENT_TYPE_SPEAKING = 10;
  public static final int CONTENT_TYPE_ESSAY = 11;
  public static final int CONTENT_TYPE_OTHER = 12;

  private static final long serialVersionUID = -9153776728811655173L;
  private String candidateId;
  private String sessionCompId;
  private String testCompId;
  private String compId;
  private int sequenceNum;
  private String deliveryMode;
  private int originalTime;
  private String operationalCompId;
  private String pretestCompId;

  private int remainingTime;
  private int adaptiveSeed;
  private int adaptiveStandardError;
  private String adaptiveDecisionCode;
  private int totalOperational;
  private int totalPretest;
  private double adaptiveFinalTheta;
  /**
   * Starts at 0, which matches none of the SECTION_TYPE constants, until setSectionType is called.
   */
  private int sectionType;
  /**
   * Defaults to CONTENT_TYPE_OTHER (12), so a section whose content type was never set reads as
   * other.
   */
  private int contentType = CONTENT_TYPE_OTHER;

  private boolean isinitialized;

  // Assembler units delivered, grouped by delivery step.
  private Map<Integer, ArrayList<AssemblerUnitData>> auDeliveried = new HashMap<Integer, ArrayList<AssemblerUnitData>>();

  public SectionResultData(String candidateId, String sessionCompId, String testCompId, String compId) {
    this.candidateId = candidateId;
    this.sessionCompId = sessionCompId;
    this.testCompId = testCompId;
    this.compId = compId;
  }

  public String getCandidateId() {
    return candidateId;
  }

  public String getSessionCompId() {
    return sessionCompId;
  }

  public String getTestCompId() {
    return testCompId;
  }

  public String getCompId() {
    return compId;
  }

  public int getSequenceNum() {
    return sequenceNum;
  }

  public void setSequenceNum(int sequenceNum) {
    this.sequenceNum = sequenceNum;
  }

  public String getDeliveryMode() {
    return deliveryMode;
  }

  public void setDeliveryMode(String deliveryMode) {
    this.deliveryMode = deliveryMode;
  }

  public int getOriginalTime() {
    return originalTime;
  }

  public void setOriginalTime(int originalTime) {
    this.originalTime = originalTime;
  }

  public String getOperationalCompId() {
    return operationalCompId;
  }

  public void setOperationalCompId(String operationalCompId) {
    this.operationalCompId = operationalCompId;
  }

  public String getPretestCompId() {
    return pretestCompId;
  }

  public void setPretestCompId(String pretestCompId) {
    this.pretestCompId = pretestCompId;
  }

  public int getRemainingTime() {
    return remainingTime;
  }

  public void setRemainingTime(int remainingTime) {
    this.remainingTime = remainingTime;
  }

  public int getAdaptiveSeed() {
    return adaptiveSeed;
  }

  public void setAdaptiveSeed(int adaptiveSeed) {
    this.adaptiveSeed = adaptiveSeed;
  }

  public int getAdaptiveStandardError() {
    return adaptiveStandardError;
  }

  public void setAdaptiveStandardError(int adaptiveStandardError) {
    this.adaptiveStandardError = adaptiveStandardError;
  }

  public String getAdaptiveDecisionCode() {
    return adaptiveDecisionCode;
  }

  public void setAdaptiveDecisionCode(String adaptiveDecisionCode) {
    this.adaptiveDecisionCode = adaptiveDecisionCode;
  }

  public int getTotalOperational() {
    return totalOperational;
  }

  public void setTotalOperational(int totalOperational) {
    this.totalOperational = totalOperational;
  }

  public int getTotalPretest() {
    return totalPretest;
  }

  public void setTotalPretest(int totalPretest) {
    this.totalPretest = totalPretest;
  }

  public double getAdaptiveFinalTheta() {
    return adaptiveFinalTheta;
  }

  public void setAdaptiveFinalTheta(double adaptiveFinalTheta) {
    this.adaptiveFinalTheta = adaptiveFinalTheta;
  }

  public int getSectionType() {
    return sectionType;
  }

  public void setSectionType(int sectionType) {
    this.sectionType = sectionType;
  }

  public int getContentType() {
    return contentType;
  }

  public void setContentType(int contentType) {
    this.contentType = contentType;
  }

  /**
   * Returns a new list copied from the map's keys, so callers may change it without affecting this
   * object. Its order follows HashMap iteration and is not sorted by step number.
   */
  public List<Integer> getDeliverySteps() {
    return new ArrayList<Integer>(auDeliveried.keySet());
  }

  public boolean isIsinitialized() {
    return isinitialized;
  }

  public void setIsinitialized(boolean isinitialized) {
    this.isinitialized = isinitialized;
  }

  /**
   * Returns the stored list itself, so adding to it changes this object. Returns null for a step
   * that never had a unit added.
   */
  public List<AssemblerUnitData> getAssemblerUnitDeliveried(int delStep) {
    return auDeliveried.get(delStep);
  }

  /**
   * Creates the list for a step on first use. After add(1, a), add(1, b) and add(2, c), step 1
   * holds [a, b] and step 2 holds [c]. The same unit may be added twice and is then listed twice.
   */
  public void addAssemblerUnitDeliveried(int delStep, AssemblerUnitData au) {
    ArrayList<AssemblerUnitData> auList = auDeliveried.get(delStep);
    if (auList == null) {
      auList = new ArrayList<AssemblerUnitData>();
      auDeliveried.put(delStep, auList);
    }

    auList.add(au);
  }
}
