/*
 * Holds one candidate's result state for a single section. The identity keys are fixed at
 * construction, while the timing, adaptive-scoring and count fields are mutable and filled in by
 * callers. The object also records which assembler units were delivered at each step. Section and
 * content kinds are plain ints meant to match the constants declared here, and the setters store
 * any value without checking it. Delivered units sit in a map from step number to list;
 * addAssemblerUnitDeliveried fills it, and getDeliverySteps with getAssemblerUnitDeliveried read
 * it back step by step.
 */
package org.synorel.ibt.delivery.server.model.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.mst.componentdata.AssemblerUnitData;

public class SectionResultData extends ResultDataBase {

    /**
     * Codes 1 to 5 for setSectionType. A new object keeps sectionType at 0, which matches none of
     * them until a setter runs.
     */
    public static final int SECTION_TYPE_ECP = 1;
    public static final int SECTION_TYPE_OPERATIONAL = 2;
    public static final int SECTION_TYPE_PRETEST = 3;
    public static final int SECTION_TYPE_SAMPLE = 4;
    public static final int SECTION_TYPE_RESEACH = 5;

    /**
     * Codes for setContentType, kept in a range apart from the section codes; new objects start as
     * CONTENT_TYPE_OTHER.
     */
    public static final int CONTENT_TYPE_SPEAKING = 10;
    public static final int CONTENT_TYPE_ESSAY = 11;
    public static final int CONTENT_TYPE_OTHER = 12;

    private static final long serialVersionUID = -9153776728811655173L;

    /**
     * Identity of this section result. These four are set only in the constructor and have no
     * setters, so they never change afterwards.
     */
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
    private int sectionType;
    private int contentType = CONTENT_TYPE_OTHER;

    private boolean isinitialized;
    // assembler units delivered, keyed by delivery step
    private Map<Integer, ArrayList<AssemblerUnitData>> auDeliveried;

    public SectionResultData(String candIdIn,
            String sessCompIdIn,
            String testCompIdIn,
            String compIdIn) {

        // Created empty here so add and get never see a null map. A step with no units has no key
        // at all, not an empty list.
        auDeliveried = new HashMap<Integer, ArrayList<AssemblerUnitData>>();

        candidateId = candIdIn;
        sessionCompId = sessCompIdIn;
        testCompId = testCompIdIn;
        compId = compIdIn;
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

    public void setSequenceNum(int seqNumIn) {
        sequenceNum = seqNumIn;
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

    public void setSectionType(int sectionTypeIn) {
        sectionType = sectionTypeIn;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    /**
     * Returns a fresh copy of the keys, so callers may change it without touching the map. The
     * order follows HashMap iteration and is not sorted by step number.
     */
    public List<Integer> getDeliverySteps() {
        return new ArrayList<Integer>(auDeliveried.keySet());
    }

    /**
     * A plain flag with no effect inside this class; only callers set and read it.
     */
    public boolean isIsinitialized() {
        return isinitialized;
    }

    public void setIsinitialized(boolean initializedIn) {
        isinitialized = initializedIn;
    }

    /**
     * Returns the stored list itself, so the caller's changes show up in this object. Returns null
     * for a step that never had a unit added.
     */
    public List<AssemblerUnitData> getAssemblerUnitDeliveried(int deliveryStepIn) {
        return auDeliveried.get(deliveryStepIn);
    }

    public void addAssemblerUnitDeliveried(int deliveryStepIn, AssemblerUnitData auDataIn) {

        // The list for a step is created on the first add for that step. Example: add(1, a),
        // add(1, b), add(3, c) gives steps 1 and 3, with step 1 holding [a, b] in insertion order.
        // Adding the same unit twice stores it twice.
        ArrayList<AssemblerUnitData> auDataList = auDeliveried.get(deliveryStepIn);

        if (auDataList == null) {

            auDataList = new ArrayList<AssemblerUnitData>();
            auDeliveried.put(deliveryStepIn, auDataList);
        }

        auDataList.add(auDataIn);
    }
}
