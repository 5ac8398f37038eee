/*
 * Carries the serializable parameters that start a test delivery: candidate, registration system
 * and package ids, test set parameters, a prebuilt object, recovery and mode flags, the session,
 * locale and time zone, review launch settings, site start parameters and form exclusions. The
 * eight-argument constructor does the setup and captures the JVM's default time zone and locale.
 * The five-argument form delegates to it with prebuilt id -1 and a null constraint and admin code.
 * Exclusions come in two shapes: a flat excludeForms list, and per-test-code maps of excluded
 * forms and AUs, all sharing one source label.
 */
package org.synorel.ibt.delivery.common.componentdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

public class IbtStartParameters implements Serializable {

	private static final long serialVersionUID = -4247097184779194784L;

	private String candidateId;
	private String regSysId;
	private String packageId;
	/**
	 * Starts empty rather than null, so addTestSetParam and isTestSetParamEmpty work on any
	 * instance, including one made by the no-argument constructor.
	 */
	private List<TestSetParam> testSetParamList = new ArrayList<TestSetParam>();
	/**
	 * -1 when built through the five-argument constructor, 0 when built with no arguments.
	 */
	private int prebuiltObjectId;
	private String prebuiltObjectFormCode;
	private String prebuiltObjectConstraint;
	private String adminCode;
	private boolean deleteRecovery;
	private TimeZone timeZone;
	private Locale locale;
	private boolean lrcAvailable;
	private boolean isReviewLaunch;
	private ReviewLaunchParameter reviewLaunchParam;
	private PrometricStartParameters prometricStartParameters;
	private boolean isLocalMode;
	private String sessionId;
	private List<String> excludeForms;
	/**
	 * Label of where exclusions came from; it starts as "Testing" and is replaced by either
	 * setExcludeFormsSource or setExcludeSource, which both write this field.
	 */
	private String excludeFormsSource = "Testing";
	
	public IbtStartParameters(
			String candidateId,
			String regSysId,
			String packageId,
			boolean deleteRecovery,
			PrometricStartParameters prometricStartParameters
			) {
		this(candidateId, regSysId, packageId, deleteRecovery, prometricStartParameters, -1, null, null);
	}
	
	
	/**
	 * Leaves every field at its default: null time zone and locale, prebuilt id 0, and an empty
	 * test set list.
	 */
	public IbtStartParameters() {}
	
	
	public IbtStartParameters(
			String candidateId,
			String regSysId,
			String packageId,
			boolean deleteRecovery,
			PrometricStartParameters prometricStartParameters,
			int prebuiltObjectId,
			String prebuiltObjectConstraint,
			String adminCode
			) {
		
		this.candidateId = candidateId;
		this.regSysId = regSysId;
		this.packageId = packageId;
		// These are the JVM defaults at construction time, and they stay as captured when the
		// object is serialized to another machine; the setters can replace them.
		this.timeZone = TimeZone.getDefault();
		this.locale = Locale.getDefault();
		this.deleteRecovery = deleteRecovery;
		this.prometricStartParameters = prometricStartParameters;
		this.prebuiltObjectId = prebuiltObjectId;
		this.prebuiltObjectConstraint = prebuiltObjectConstraint;
		this.adminCode = adminCode;
	}
	
	

	public String getCandidateId() {
		return candidateId;
	}
	
	/**
	 * Reads the regSysId field under a longer name; setRegistrationSystemId writes the same field.
	 */
	public String getRegistrationSystemId() {
		return regSysId;
	}
	
	public void setRegistrationSystemId(String regSysId) {
		this.regSysId = regSysId;
	}

	public void setCandidateId(String candidateId) {
		this.candidateId = candidateId;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public List<TestSetParam> getTestSetParamList() {
		// Returns the live list, so changes made by the caller alter this object's state, its
		// toString and its hash.
		return testSetParamList;
	}

	/**
	 * Appends with no null or duplicate check, keeping the order of the calls.
	 */
	public void addTestSetParam(TestSetParam param) {
		testSetParamList.add(param);
	}

	public int getPrebuiltObjectId() {
		return prebuiltObjectId;
	}

	public void setPrebuiltObjectId(int prebuiltObjectId) {
		this.prebuiltObjectId = prebuiltObjectId;
	}

	public String getPrebuiltObjectFormCode() {
		return prebuiltObjectFormCode;
	}

	public void setPrebuiltObjectFormCode(String prebuiltObjectFormCode) {
		this.prebuiltObjectFormCode = prebuiltObjectFormCode;
	}
	
	public String getPrebuiltObjectConstraint() {
		return prebuiltObjectConstraint;
	}

	public void setPrebuiltObjectConstraint(String prebuiltObjectConstraint) {
		this.prebuiltObjectConstraint = prebuiltObjectConstraint;
	}


	public String getAdminCode() {
		return adminCode;
	}


	public void setAdminCode(String adminCode) {
		this.adminCode = adminCode;
	}


	public boolean isDeleteRecovery() {
		return deleteRecovery;
	}
	
	public void setDeleteRecovery(boolean deleteRecovery) {
		this.deleteRecovery = deleteRecovery;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public boolean isLrcAvailable() {
		return lrcAvailable;
	}
	
	public void setLrcAvailable(boolean lrcAvailable) {
		this.lrcAvailable = lrcAvailable;
	}

	public PrometricStartParameters getPrometricStartParameters() {
		return prometricStartParameters;
	}

	public void setPrometricStartParameters(
			PrometricStartParameters prometricStartParameters) {
		this.prometricStartParameters = prometricStartParameters;
	}


	public boolean isReviewLaunch() {
		return isReviewLaunch;
	}
	
	public void setReviewLaunch(boolean isReviewLaunch) {
		this.isReviewLaunch = isReviewLaunch;
	}
	
	public ReviewLaunchParameter getReviewLaunchParameter() {
		return reviewLaunchParam;
	}
	
	public void setReviewLaunchParameter(ReviewLaunchParameter reviewLaunchParam) {
		this.reviewLaunchParam = reviewLaunchParam;
	}
	
	
	public boolean isLocalMode() {
		return isLocalMode;
	}

	public void setLocalMode(boolean isLocalMode) {
		this.isLocalMode = isLocalMode;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	
	
	/**
	 * Null unless set; this flat list is separate from the per-test-code map filled by the
	 * two-argument setExcludeForms, and neither isExcludeFormEmpty nor getExcludeInfo reads it.
	 */
	public List<String> getExcludeForms() {
		return excludeForms;
	}


	public void setExcludeForms(List<String> excludeForms) {
		this.excludeForms = excludeForms;
	}


	public String getExcludeFormsSource() {
		return excludeFormsSource;
	}


	public void setExcludeFormsSource(String excludeFormsSource) {
		this.excludeFormsSource = excludeFormsSource;
	}


	/*
	 * Exclusions of a package with several test sets, by test code (the first six characters of a
	 * test set id): excluded forms of a legacy package, excluded assessment units of an MST package.
	 */
	private Map<String, List<String>> excludeFormMap = new HashMap<String, List<String>>();
	/**
	 * Keyed by test code like excludeFormMap; the inner maps are stored as given.
	 */
	private Map<String, Map<String, Integer>> excludeAUMap = new HashMap<String, Map<String, Integer>>();
	private String deliveryGroupId;
	/** whether the test is started by a Unify (browser) client */
	private boolean unifyClient;

	/**
	 * Replaces any earlier list for the same test code; the list is stored as given, so later
	 * changes to it show through.
	 */
	public void setExcludeForms(String testCode, List<String> excludeForms) {
		excludeFormMap.put(testCode, excludeForms);
	}

	/** @return the excluded forms of a test code, sorted; empty if there are none */
	public List<String> getSortedExcludeForms(String testCode) {
		// Copies into a fresh list before sorting, so the stored list keeps its order and the
		// caller may change the result freely; for example, a stored [B2, A1] comes back as [A1,
		// B2]. A null element in the stored list makes the sort throw.
		List<String> list = new ArrayList<String>();
		// An unknown test code, or a null one, gives an empty list, since a HashMap lookup of a
		// missing or null key returns null.
		if (excludeFormMap.get(testCode) != null) {
			list.addAll(excludeFormMap.get(testCode));
		}
		Collections.sort(list);
		return list;
	}

	public void setExcludeAUs(String testCode, Map<String, Integer> excludeAUs) {
		excludeAUMap.put(testCode, excludeAUs);
	}

	/** @return the excluded assessment units of a test code; empty if there are none */
	public Map<String, Integer> getExcludeAUs(String testCode) {
		// Unlike the form lookup, a stored map is handed back itself, so a caller's changes reach
		// this object; a missing test code gets a new empty map that is not stored.
		Map<String, Integer> map = excludeAUMap.get(testCode);
		return (map == null) ? new HashMap<String, Integer>() : map;
	}

	/** @param source where the exclusions come from (file name, database) */
	public void setExcludeSource(String source) {
		// Writes the same field as setExcludeFormsSource, so whichever is called last wins.
		this.excludeFormsSource = source;
	}

	public boolean isExcludeFormEmpty() {
		// True only when both per-test-code maps are empty; the flat excludeForms list is not
		// checked.
		return excludeFormMap.isEmpty() && excludeAUMap.isEmpty();
	}

	/** @return the source and the exclusions, as kept with the appointment */
	public String getExcludeInfo() {
		// Shows the form map when it has entries and otherwise the AU map, never both; for
		// example, source "Testing" with forms {ABC123=[F1]} gives "Testing: {ABC123=[F1]}", and
		// with no exclusions at all it gives "Testing: {}".
		return excludeFormsSource + ": " + (excludeFormMap.isEmpty() ? excludeAUMap : excludeFormMap);
	}

	public String getDeliveryGroupId() {
		return deliveryGroupId;
	}

	public void setDeliveryGroupId(String deliveryGroupId) {
		this.deliveryGroupId = deliveryGroupId;
	}

	public boolean isTestSetParamEmpty() {
		return testSetParamList.isEmpty();
	}

	public boolean isUnifyClient() {
		return unifyClient;
	}

	public void setUnifyClient(boolean unifyClient) {
		this.unifyClient = unifyClient;
	}


	/**
	 * Each field goes on its own tab-indented line. The per-test-code exclusion maps, the delivery
	 * group id and the unify flag are not printed, so they play no part in equals or hashCode.
	 */
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("IbtStartParameters:\n");
		buffer.append("\tcandidateId = ").append(candidateId).append("\n");
		buffer.append("\tregSysId = ").append(regSysId).append("\n");
		buffer.append("\tpackageId = ").append(packageId).append("\n");
		buffer.append("\ttestSetParamList = ").append(testSetParamList).append("\n");
		buffer.append("\tdeleteRecovery = ").append(deleteRecovery).append("\n");
		buffer.append("\tlrcAvailable = ").append(lrcAvailable).append("\n");
		buffer.append("\tprebuiltObjectId = ").append(prebuiltObjectId).append("\n");
		buffer.append("\tprebuiltObjectFormCode = ").append(prebuiltObjectFormCode).append("\n");
		buffer.append("\tprebuiltObjectConstraint = ").append(prebuiltObjectConstraint).append("\n");
		buffer.append("\tadminCode = ").append(adminCode).append("\n");
		buffer.append("\tisLocalMode = ").append(isLocalMode).append("\n");
		buffer.append("\tsessionId = ").append(sessionId).append("\n");
		
		// Locale and time zone print their display names, which are rendered in the JVM's default
		// locale, so the same values can print differently on another machine.
		buffer.append("\tlocale = ").append(
				locale == null ?
						"null" : locale.getDisplayName()
						).append("\n");
		
		buffer.append("\ttimeZone = ").append(
				timeZone == null ?
						"null" : timeZone.getDisplayName()
						).append("\n");
		
		buffer.append("\tprometricStartParameters = ").append(
				prometricStartParameters == null ?
						"null" : prometricStartParameters.toString().replaceAll("\n", "\n\t").trim()
						).append("\n");
		
		buffer.append("\tisReviewLaunch = ").append(isReviewLaunch).append("\n");
		buffer.append("\treviewLaunchParam = ").append(reviewLaunchParam).append("\n");
		
		buffer.append("\texcludeFormsSource = ").append(excludeFormsSource).append("\n");
		buffer.append("\texcludeForms = ").append("\n");
		// A null list prints only the header line, the same as an empty list.
		if (excludeForms != null) {
			for (String excludeForm : excludeForms) {
				buffer.append("\t\texcludeForm = ").append(excludeForm).append("\n");
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * Simplistic implementation of equals, based on comparison of string
	 * representation objects. This is a bit tacky, but it does answer
	 * the semantics of equal.
	 */
	public boolean equals(Object o) {
		return o == null ? false : o.toString().compareTo(this.toString()) == 0;
	}
	
	/**
	 * To be consistent with equals, uses the hash code of the toString method
	 * to answer equality.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}
}
