/*
 * Serializable holder of one candidate's appointment. It covers identity and profile ids, names,
 * package, form and admin codes, test and admin dates, and site, lab and seat codes. It also holds
 * accommodation flags, a time multiplier, a photo, biometric records, face and voice bytes, and
 * eight lists of item responses. Apart from getters and setters it has no logic. Each setter
 * stores the reference it is given, so arrays, lists and calendars stay shared with the caller. No
 * equals or hashCode is defined, so two instances compare by identity.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.synorel.ibt.delivery.common.BiometricData;
import org.synorel.ibt.delivery.server.model.common.ItemResponseData;
import org.synorel.ibt.registration.RegData;

public class AppointmentData implements Serializable 
{
	
	private static final long serialVersionUID = -607831140344723770L;
	private String candidateId;
	private String candidateProfileID;
	private String curEdStatus;
	private String regSysId;
	private String pkgId, pkgName;
	
	/**
	 * The three name fields start with the same non-null literal rather than null, so getters
	 * return it until a setter replaces it.
	 */
	private String lastName = "iSER";
	private String firstName = "iSER" ;
	private String middleName = "iSER";
	private String funcCode;
	private Calendar testDate;
	/**
	 * Java serialization requires this nested type, and BiometricData, ItemResponseData and
	 * TimeMultiplierData below, to be serializable whenever the field is non-null; otherwise
	 * writing an instance fails with NotSerializableException.
	 */
	private RegData.TestCenterType testCenterInfo; 
	private String formCode;
	private byte[] candidatePhoto;
	private String proofOfLife;
	private String siteCode;
	private String labCode;
	private String seatCode;
	/**
	 * Primitive flag that defaults to false; it is read through isADACandidate and written through
	 * setADACandidate.
	 */
	private boolean isADACandidate;
	private TimeMultiplierData timeMultiplier;
	/**
	 * These accommodation flags also default to false until their setters run.
	 */
	private boolean adaBreak;
	private boolean zoomText;
	private boolean colorFiltering;
	private String adminCode;
	private Calendar adminDate;
	private ArrayList<String> additionalADAOptions;
    /**
     * The only collection initialised here, so getBiometricDataList returns an empty list rather
     * than null until a setter replaces it.
     */
    private List<BiometricData> biometricDataList = new ArrayList<BiometricData>();
    private byte[] faceData;
    private byte[] voiceData;

    /**
     * All eight response lists start null, so callers must check before iterating any of them.
     */
    private List<ItemResponseData> howDidYouPrepareResponse;
    private List<ItemResponseData> timeToAnswerResponse;
    private List<ItemResponseData> frenchBestKnownLangResponse;
    private List<ItemResponseData> spanishBestKnownLangResponse;
    private List<ItemResponseData> germanBestKnownLangResponse;
    private List<ItemResponseData> frenchExperienceResponse;
    private List<ItemResponseData> spanishExperienceResponse;
    private List<ItemResponseData> germanExperienceResponse;


    /**
     * Replaces the list reference outright; passing null makes the getter return null from then
     * on.
     */
    public void setBiometricDataList(List<BiometricData> biometricDataList) {
        this.biometricDataList = biometricDataList;
    }

    public List<BiometricData> getBiometricDataList(){
        return this.biometricDataList;
    }

    /**
     * Face and voice bytes, like the candidate photo, are stored by reference with no copy and no
     * size check.
     */
    public void setFaceData(byte[] faceData) {
        this.faceData = faceData;
    }

    public byte[] getFaceData(){
        return this.faceData;
    }

    public void setVoiceData(byte[] voiceData) {
        this.voiceData = voiceData;
    }

    public byte[] getVoiceData() {
        return this.voiceData;
    }

	public String getCandidateId() {
		return candidateId;
	}
	
	public void setCandidateId(String candidateId) {
		this.candidateId = candidateId;
	}
	
	/**
	 * Exposes the regSysId field under a longer name; the class has no getRegSysId accessor.
	 */
	public String getRegistrationSystemId() {
		return regSysId;
	}
	public void setRegistrationSystemId(String regSysId) {
		this.regSysId = regSysId;
	}
	
	
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getMiddleName() {
		return middleName;
	}
	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}
	public String getFuncCode() {
		return funcCode;
	}
	public void setFuncCode(String funcCode) {
		this.funcCode = funcCode;
	}
	public String getPkgId() {
		return pkgId;
	}
	public void setPkgId(String pkgId) {
		this.pkgId = pkgId;
	}
	public String getPkgName() {
		return pkgName;
	}
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public RegData.TestCenterType getTestCenterInfo() {
		return testCenterInfo;
	}
	public void setTestCenterInfo(RegData.TestCenterType testCenterInfo) {
		this.testCenterInfo = testCenterInfo;
	}
	/**
	 * Returns the stored Calendar itself, so a caller that changes it also changes this object's
	 * test date; getAdminDate behaves the same.
	 */
	public Calendar getTestDate() {
		return testDate;
	}
	public void setTestDate(Calendar testDate) {
		this.testDate = testDate;
	}
	
	public byte[] getCandidatePhoto() {
		return candidatePhoto;
	}
	public void setCandidatePhoto(byte[] candidatePhoto) {
		this.candidatePhoto = candidatePhoto;
	}
	public String getFormCode() {
		return formCode;
	}
	/**
	 * Stores the argument into formCode, whatever the parameter is called.
	 */
	public void setFormCode(String invelsFormCode) {
		this.formCode = invelsFormCode;
	}
	
	
	public String getProofOfLife() {
		return proofOfLife;
	}
	public void setProofOfLife(String proofOfLife) {
		this.proofOfLife = proofOfLife;
	}

	public String getLabCode() {
		return labCode;
	}
	public void setLabCode(String labCode) {
		this.labCode = labCode;
	}
	public String getSeatCode() {
		return seatCode;
	}
	public void setSeatCode(String seatCode) {
		this.seatCode = seatCode;
	}
	public String getSiteCode() {
		return siteCode;
	}
	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}
	
	public boolean isAdaBreak() {
		return adaBreak;
	}
	public void setAdaBreak(boolean adaBreak) {
		this.adaBreak = adaBreak;
	}

	/**
	 * Null until set; nothing here supplies a default multiplier.
	 */
	public TimeMultiplierData getTimeMultiplier() {
		return timeMultiplier;
	}
	public void setTimeMultiplier(TimeMultiplierData timeMultiplier) {
		this.timeMultiplier = timeMultiplier;
	}

	public boolean isZoomText() {
		return zoomText;
	}
	public void setZoomText(boolean zoomText) {
		this.zoomText = zoomText;
	}
	public boolean isColorFiltering() {
		return colorFiltering;
	}
	public void setColorFiltering(boolean colorFiltering) {
		this.colorFiltering = colorFiltering;
	}
	/**
	 * Returns the stored list under the raw ArrayList type, so elements come back as Object and
	 * edits to the list change this object.
	 */
	public ArrayList getAdditionalADAOptions() {
		return additionalADAOptions;
	}
	public void setAdditionalADAOptions(ArrayList<String> additionalAda) {
		this.additionalADAOptions = additionalAda;
	}
	public boolean isADACandidate() {
		return isADACandidate;
	}
	/**
	 * The setter drops the "is" prefix that the field and getter keep, which matters to code that
	 * matches accessors by name.
	 */
	public void setADACandidate(boolean isADACandidate) {
		this.isADACandidate = isADACandidate;
	}
	
	public String getAdminCode() {
		return adminCode;
	}
	public void setAdminCode(String adminCode) {
		this.adminCode = adminCode;
	}
	public Calendar getAdminDate() {
		return adminDate;
	}
	public void setAdminDate(Calendar adminDate) {
		this.adminDate = adminDate;
	}

	public String getCandidateProfileID() {
		return candidateProfileID;
	}

	public void setCandidateProfileID(String candidateProfileID) {
		this.candidateProfileID = candidateProfileID;
	}

	public String getCurEdStatus() {
		return curEdStatus;
	}

	public void setCurEdStatus(String curEdStatus) {
		this.curEdStatus = curEdStatus;
	}

    /**
     * Each response list getter returns the stored list itself, or null if none was set; all eight
     * getter and setter pairs behave the same way.
     */
    public List<ItemResponseData> getGermanExperienceResponse() {
        return germanExperienceResponse;
    }

    public void setGermanExperienceResponse(List<ItemResponseData> germanExperienceResponse) {
        this.germanExperienceResponse = germanExperienceResponse;
    }

    public List<ItemResponseData> getHowDidYouPrepareResponse() {
        return howDidYouPrepareResponse;
    }

    public void setHowDidYouPrepareResponse(List<ItemResponseData> howDidYouPrepareResponse) {
        this.howDidYouPrepareResponse = howDidYouPrepareResponse;
    }

    public List<ItemResponseData> getTimeToAnswerResponse() {
        return timeToAnswerResponse;
    }

    public void setTimeToAnswerResponse(List<ItemResponseData> timeToAnswerResponse) {
        this.timeToAnswerResponse = timeToAnswerResponse;
    }

    public List<ItemResponseData> getFrenchBestKnownLangResponse() {
        return frenchBestKnownLangResponse;
    }

    public void setFrenchBestKnownLangResponse(List<ItemResponseData> frenchBestKnownLangResponse) {
        this.frenchBestKnownLangResponse = frenchBestKnownLangResponse;
    }

    public List<ItemResponseData> getSpanishBestKnownLangResponse() {
        return spanishBestKnownLangResponse;
    }

    public void setSpanishBestKnownLangResponse(List<ItemResponseData> spanishBestKnownLangResponse) {
        this.spanishBestKnownLangResponse = spanishBestKnownLangResponse;
    }

    public List<ItemResponseData> getGermanBestKnownLangResponse() {
        return germanBestKnownLangResponse;
    }

    public void setGermanBestKnownLangResponse(List<ItemResponseData> germanBestKnownLangResponse) {
        this.germanBestKnownLangResponse = germanBestKnownLangResponse;
    }

    public List<ItemResponseData> getFrenchExperienceResponse() {
        return frenchExperienceResponse;
    }

    public void setFrenchExperienceResponse(List<ItemResponseData> frenchExperienceResponse) {
        this.frenchExperienceResponse = frenchExperienceResponse;
    }

    public List<ItemResponseData> getSpanishExperienceResponse() {
        return spanishExperienceResponse;
    }

    public void setSpanishExperienceResponse(List<ItemResponseData> spanishExperienceResponse) {
        this.spanishExperienceResponse = spanishExperienceResponse;
    }
}
