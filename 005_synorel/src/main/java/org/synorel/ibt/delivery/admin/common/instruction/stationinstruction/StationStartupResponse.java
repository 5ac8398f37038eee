/*
 * Gathers what a station needs to start: program admins, the AO password, the site code, startup
 * properties, lookup lists (profiles, web links, countries, states, name prefixes, suffixes,
 * genders), site info, the authentication type and two flags. There are two ways to build it. The
 * one-argument constructor records only the jar mismatch flag. The three-argument constructor
 * fills admins, password and site code, and the setters add the rest afterwards. Getters return
 * the stored lists themselves, so changes made through them change this object.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.synorel.ibt.delivery.admin.common.CountryData;
import org.synorel.ibt.delivery.admin.common.ProgramAdmin;
import org.synorel.ibt.delivery.admin.common.SiteInfoData;
import org.synorel.ibt.delivery.admin.common.StateData;
import org.synorel.ibt.delivery.admin.common.TCAProfile;
import org.synorel.ibt.delivery.admin.common.WebLinkData;
import org.synorel.util.str.StringHelper;

/**
 * Station instruction to the AWB for start up. Its a container for the
 * information required for starting an instance of the AWB.
 */
public class StationStartupResponse extends StationInstructionBase implements
		Serializable {
	/**
	 * Starts as an empty list so addProgramAdmins works after the one-argument constructor. The
	 * three-argument constructor replaces it with the caller's list, which may be null.
	 */
	private ArrayList<ProgramAdmin> programAdmins = new ArrayList<ProgramAdmin>();
	private String aoPassword;
	private String siteCode;
	private Properties startupProperties;
	private List<TCAProfile> tcaProfileList;
	private List<WebLinkData> webLinkList;
	private List<CountryData> countryList;
	private List<StateData> usStateList;
	/**
	 * These three lists start empty, while the other lists stay null until their setters run.
	 */
	private List<String> namePrefixList = new ArrayList<String>();
	private List<String> nameSuffixList = new ArrayList<String>();
	private List<String> genderList = new ArrayList<String>();

	/**
	 * Fixed serialization id. Changing it makes streams written with the old value fail to
	 * deserialize into this class.
	 */
	private static final long serialVersionUID = 995572202489292466L;

	private SiteInfoData siteInfoData;

	/** True when the station's jar files differ from the server's, so it must be updated. */
	private boolean jarVersionMismatch;

	/** How the staff authenticate at the station: StationStartup.AO_AUTH, OAAM_AUTH or PIN_AUTH. */
	private String authenticateType;

	/** True when the iBT CLEP demo package is loaded. */
	private boolean hasIbtClepDemo;

	/** The cache proxy's cloud mode (cpcloudmode). */
	private String cloudMode;

	/**
	 * The answer to a station whose jar files differ from the server's; it carries nothing else.
	 */
	public StationStartupResponse(boolean jarVersionMismatch) {
		// Only the flag is set here. siteCode, aoPassword and every list except programAdmins,
		// namePrefixList, nameSuffixList and genderList stay null.
		this.jarVersionMismatch = jarVersionMismatch;
	}

	public StationStartupResponse(ArrayList<ProgramAdmin> admins,
			String aoPassword, String siteCode) {
		super();
		// Keeps the caller's list itself, so later addProgramAdmins calls append to that same
		// list.
		this.programAdmins = admins;
		this.aoPassword = aoPassword;
		this.siteCode = siteCode;
	}

	public Properties getStartupProperties() {
		return startupProperties;
	}

	public void setStartupProperties(Properties props) {
		this.startupProperties = props;
	}

	public ArrayList<ProgramAdmin> getProgramAdmins() {
		return programAdmins;
	}

	/**
	 * Appends to whichever list programAdmins currently refers to. Throws NullPointerException if
	 * the constructor was given a null list.
	 */
	public void addProgramAdmins(ProgramAdmin admin) {
		programAdmins.add(admin);
	}

	public String getAoPassword() {
		return aoPassword;
	}

	public void setAoPassword(String aoPassword) {
		this.aoPassword = aoPassword;
	}

	@Override
	public int getType() {
		return 8001;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public List<TCAProfile> getTCAProfileList() {
		return tcaProfileList;
	}

	public void setTCAProfileList(List<TCAProfile> aTCAProfileList) {
		this.tcaProfileList = aTCAProfileList;
	}

	public List<WebLinkData> getWebLinkList() {
		return webLinkList;
	}

	public void setWebLinkList(List<WebLinkData> webLinkList) {
		this.webLinkList = webLinkList;
	}

	public List<CountryData> getCountryList() {
		return countryList;
	}

	public void setCountryList(List<CountryData> aCountryList) {
		this.countryList = aCountryList;
	}

	public List<StateData> getUSAStateList() {
		return usStateList;
	}

	public void setUSAStateList(List<StateData> aUSAStateList) {
		this.usStateList = aUSAStateList;
	}

	public List<String> getNamePrefixList() {
		return namePrefixList;
	}

	public void setNamePrefixList(List<String> aNamePrefixList) {
		this.namePrefixList = aNamePrefixList;
	}

	public List<String> getNameSuffixList() {
		return nameSuffixList;
	}

	public void setNameSuffixList(List<String> aNameSuffixList) {
		this.nameSuffixList = aNameSuffixList;
	}

	public List<String> getGenderList() {
		return genderList;
	}

	public void setGenderList(List<String> aGenderList) {
		this.genderList = aGenderList;
	}

	public void setSiteInfoData(SiteInfoData siteInfoData) {
		this.siteInfoData = siteInfoData;
	}

	public SiteInfoData getSiteInfoData() {
		return this.siteInfoData;
	}

	public boolean isJarVersionMismatch() {
		return jarVersionMismatch;
	}

	public String getAuthenticateType() {
		return authenticateType;
	}

	public void setAuthenticateType(String authenticateType) {
		this.authenticateType = authenticateType;
	}

	public boolean isHasIbtClepDemo() {
		return hasIbtClepDemo;
	}

	public void setHasIbtClepDemo(boolean hasIbtClepDemo) {
		this.hasIbtClepDemo = hasIbtClepDemo;
	}

	public String getCloudMode() {
		return cloudMode;
	}

	public void setCloudMode(String cloudMode) {
		this.cloudMode = cloudMode;
	}

	@Override
	public String myStationInstructionToString() {
		// The password, the properties and the profile list are reported only as null or non null,
		// so the password value is never written into this text. The admins are formatted through
		// StringHelper.listToString.
		StringBuffer buffer = new StringBuffer();
		buffer.append(aoPassword == null ? "aoPassword = null"
				: "aoPassword = non null");
		buffer.append(startupProperties == null ? "startupProperties = null"
				: "startupProperties = non null");
		buffer.append(tcaProfileList == null ? "tcaProfileList = null"
				: "tcaProfileList = non null");
		buffer.append("\tsiteCode = ").append(siteCode).append("\n");
		buffer.append("\t")
				.append(StringHelper.listToString("programAdmins",
						programAdmins)).append("\n");
		return buffer.toString();
	}

}
