/*
 * Holds one <test-site> element with every value kept as text. ProgramDetails.parseSiteInfo
 * converts these into typed site attributes, and createCenterTypeCodeMap groups center types by
 * center group. Each String getter has a setter of the same name taking a String, which the
 * reflective placeholder override needs to write values back.
 */
package org.synorel.ibt.delivery.common.programdata;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@SuppressWarnings("serial")
@XmlRootElement(name = "test-site")
@XmlAccessorType(XmlAccessType.FIELD)
public class TestSite implements Serializable
{
	/**
	 * parseSiteInfo keys its map by this value as written but stores it trimmed and upper-cased,
	 * so " ab" is keyed " ab" while the attribute holds "AB".
	 */
	@XmlElement(name = "prefix")
	private String prefix;
	
	/**
	 * Must be a decimal integer; parseSiteInfo parses it untrimmed, so " 3" throws there, while
	 * createCenterTypeCodeMap trims it first.
	 */
	@XmlElement(name = "center-type")
	private String centerType;
	
	/**
	 * Compared trimmed and case-insensitively with "Prometric" to choose group 1, and any other
	 * value gives 2; createCenterTypeCodeMap keys by the trimmed text as written.
	 */
	@XmlElement(name = "center-group")
	private String centerGroup;
	
	@XmlElement(name = "admin-source")
	private String adminSource;
	
	/**
	 * Unlike the optional switches below, shortcut, midnight authentication and share password are
	 * read by calling equalsIgnoreCase on the value itself, so each must be present.
	 */
	@XmlElement(name = "shortcut")
	private String shortcut;
	
	@XmlElement(name = "midnight-authentication")
	private String midnightAuthentication;
	
	@XmlElement(name = "share-password")
	private String sharePassword;
	
	@XmlElement(name = "description")
	private String description;

	/**
	 * Optional "Y"/"N" switches of the site's checks: OAAM authentication, staff check-in, and
	 * face and voice checks of the test takers. Missing means "N".
	 */
	@XmlElement(name = "oaam")
	private String oaam;

	@XmlElement(name = "staff-checkin")
	private String staffCheckin;

	@XmlElement(name = "face-check")
	private String faceCheck;

	@XmlElement(name = "voice-check")
	private String voiceCheck;

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getCenterType() {
		return centerType;
	}

	public void setCenterType(String centerType) {
		this.centerType = centerType;
	}

	public String getCenterGroup() {
		return centerGroup;
	}

	public void setCenterGroup(String centerGroup) {
		this.centerGroup = centerGroup;
	}

	public String getAdminSource() {
		return adminSource;
	}

	public void setAdminSource(String adminSource) {
		this.adminSource = adminSource;
	}

	public String getShortcut() {
		return shortcut;
	}

	public void setShortcut(String shortcut) {
		this.shortcut = shortcut;
	}

	public String getMidnightAuthentication() {
		return midnightAuthentication;
	}

	public void setMidnightAuthentication(String midnightAuthentication) {
		this.midnightAuthentication = midnightAuthentication;
	}

	public String getSharePassword() {
		return sharePassword;
	}

	public void setSharePassword(String sharePassword) {
		this.sharePassword = sharePassword;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	


	public String getOaam() {
		return oaam;
	}
	public void setOaam(String oaam) {
		this.oaam = oaam;
	}
	public String getStaffCheckin() {
		return staffCheckin;
	}
	public void setStaffCheckin(String staffCheckin) {
		this.staffCheckin = staffCheckin;
	}
	public String getFaceCheck() {
		return faceCheck;
	}
	public void setFaceCheck(String faceCheck) {
		this.faceCheck = faceCheck;
	}
	public String getVoiceCheck() {
		return voiceCheck;
	}
	public void setVoiceCheck(String voiceCheck) {
		this.voiceCheck = voiceCheck;
	}
}
