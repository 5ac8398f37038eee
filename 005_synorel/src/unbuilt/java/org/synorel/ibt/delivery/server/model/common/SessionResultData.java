/*
 * Carries result data for one candidate session. The candidate id, component id and session number
 * are fixed at construction, and callers fill the restart, timing, response-count, code and
 * response-object fields through setters. None of the setters check their input. The only
 * behaviour beyond storing values is incRestartCount and addMajorFieldResponse.
 */
package org.synorel.ibt.delivery.server.model.common;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.plugin.client.DesignatedInstitutionResponse;
import org.synorel.ibt.plugin.client.InstitutionResponse;
import org.synorel.ibt.plugin.client.MajorFieldResponse;

public class SessionResultData extends ResultDataBase
{
	private static final long serialVersionUID = 5214257825859609602L;
    private String candidateId;
    private String compId;
    private int sessionNumber;
    private int restartCount;
    private int remainingTime;
    private String lastRestartCode;
    /**
     * Both codes start at 2 rather than 0, so an object whose setters are never called reports 2
     * for each.
     */
    private int scoreReportCancelCode= 2;
    private int researchPermissionCode= 2;
    
    private String functionCode;
    private int essayResponseCount;
    private int audioResponseCount;
    private String deliveryTemplateId;
    private String deliveryGroup;
    /**
     * Starts as an empty list in the constructor, so addMajorFieldResponse can append without a
     * null check.
     */
    private List<MajorFieldResponse> majorFieldResponse;
    private InstitutionResponse aiResponse;
    private DesignatedInstitutionResponse diResponse;
    private String languageRespCode;

    public SessionResultData(String candIdIn, String compIdIn, int sessionNumbIn)
    {
    	majorFieldResponse = new ArrayList<MajorFieldResponse>();
    	
        candidateId = candIdIn;
        compId = compIdIn;
        sessionNumber = sessionNumbIn;
    }
    
    public String getCandidateId() {
		return candidateId;
	}
	public String getCompId() {
		return compId;
	}
	public int getSessionNumber() {
		return sessionNumber;
	}
	public int getRestartCount() {
		return restartCount;
	}

	public void setRestartCount(int restartCount) {
		this.restartCount = restartCount;
	}

	/**
	 * Adds one to a count that starts at 0. It leaves lastRestartCode and remainingTime unchanged.
	 */
	public void incRestartCount()
	{
		restartCount++;
	}
	
	public int getRemainingTime() {
		return remainingTime;
	}

	public void setRemainingTime(int remainingTime) {
		this.remainingTime = remainingTime;
	}

	public String getLastRestartCode() {
		return lastRestartCode;
	}

	public void setLastRestartCode(String lastRestartCode) {
		this.lastRestartCode = lastRestartCode;
	}

	public int getScoreReportCancelCode() {
		return scoreReportCancelCode;
	}

	public void setScoreReportCancelCode(int scoreReportCancelCode) {
		this.scoreReportCancelCode = scoreReportCancelCode;
	}
	
	public int getResearchPermissionCode() {
		return researchPermissionCode;
	}

	public void setResearchPermissionCode(int researchPermissionCode) {
		this.researchPermissionCode = researchPermissionCode;
	}

	public String getFunctionCode() {
		return functionCode;
	}

	public void setFunctionCode(String functionCode) {
		this.functionCode = functionCode;
	}

	public int getAudioResponseCount() {
		return audioResponseCount;
	}

	public void setAudioResponseCount(int audioResponseCount) {
		this.audioResponseCount = audioResponseCount;
	}

	public int getEssayResponseCount() {
		return essayResponseCount;
	}

	public void setEssayResponseCount(int essayResponseCount) {
		this.essayResponseCount = essayResponseCount;
	}

	public String getDeliveryTemplateId() {
		return deliveryTemplateId;
	}

	public void setDeliveryTemplateId(String deliveryTemplateId) {
		this.deliveryTemplateId = deliveryTemplateId;
	}

	public String getDeliveryGroup() {
		return deliveryGroup;
	}

	public void setDeliveryGroup(String deliveryGroup) {
		this.deliveryGroup = deliveryGroup;
	}

	/**
	 * Returns the internal list, so a caller that adds to or clears it changes this object
	 * directly.
	 */
	public List<MajorFieldResponse> getMajorFieldResponse() {
		return majorFieldResponse;
	}

	/**
	 * Replaces the list outright. Passing null makes a later addMajorFieldResponse throw
	 * NullPointerException, and an unmodifiable list makes it throw UnsupportedOperationException.
	 */
	public void setMajorFieldResponse(List<MajorFieldResponse> majorFieldResponse)
	{
		this.majorFieldResponse = majorFieldResponse;
	}
	
	public void addMajorFieldResponse(MajorFieldResponse majorFldResp)
	{
		// Appends to whichever list is current, so after setMajorFieldResponse the new item goes
		// into the caller's list.
		this.majorFieldResponse.add(majorFldResp);
	}

	public InstitutionResponse getAiResponse() {
		return aiResponse;
	}

	public void setAiResponse(InstitutionResponse aiResponse) {
		this.aiResponse = aiResponse;
	}

	public DesignatedInstitutionResponse getDiResponse() {
		return diResponse;
	}

	public void setDiResponse(DesignatedInstitutionResponse diResponse) {
		this.diResponse = diResponse;
	}
	
	public String getLanguageRespCode() {
		return languageRespCode;
	}

	public void setLanguageRespCode(String languageRespCode) {
		this.languageRespCode = languageRespCode;
	}
}
