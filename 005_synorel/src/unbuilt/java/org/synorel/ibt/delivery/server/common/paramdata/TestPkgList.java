package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

/**
 * TestPkgList
 *
 */
public class TestPkgList implements Serializable {
	// xml processing mode codes.

	public final static String XPM_IGNORE = "IGNORE";
	/**
	 * Possible values for the XML processing mode code; the constructors accept any string and do
	 * not check against these.
	 */
	public final static String XPM_GEN_ONLY = "GEN_ONLY";
	public final static String XPM_POST = "POST";
	public final static String XPM_MTT ="MTT";
	private static final long serialVersionUID = 1374038918976774145L;
	private String pkgId;
	private String runModeCode;
	private String xmlProcessModeCode;
	private String xmlProcessRuleCode;

	/**
	 * Constructor without XML Processing rule code.
	 *
	 * @param tempPackageId
	 * @param tempRunModeCode
	 * @param tempXmlProcessModeCode
	 */
	public TestPkgList(String tempPackageId, String tempRunModeCode, String tempXmlProcessModeCode) {
		// The rule code stays null with this constructor.
		pkgId = tempPackageId;
		runModeCode = tempRunModeCode;
		xmlProcessModeCode = tempXmlProcessModeCode;
	}

	/**
	 * Constructor with XML Processing rule code.
	 *
	 * @param tempPackageId
	 * @param tempRunModeCode
	 * @param tempXmlProcessModeCode
	 * @param tempXmlProcessRuleCode
	 */
	public TestPkgList(String tempPackageId, String tempRunModeCode, String tempXmlProcessModeCode,
			String tempXmlProcessRuleCode) {
		pkgId = tempPackageId;
		runModeCode = tempRunModeCode;
		xmlProcessModeCode = tempXmlProcessModeCode;
		xmlProcessRuleCode = tempXmlProcessRuleCode;
	}

	/**
	 * Get the package id.
	 *
	 * @return String
	 */
	public String getPkgId() {
		return pkgId;
	}

	/**
	 * Get the xmlProcessModeCode
	 *
	 * @return String XmlProcessModeCode
	 */
	public String getXmlProcessModeCode() {
		return xmlProcessModeCode;
	}
	/**
	 * Get run mode code.
	 *
	 * @return runModeCode
	 */
	public String getRunModeCode() {
		return runModeCode;
	}

	/**
	 * Get the xmlProcessRuleCode
	 *
	 * @return String XmlProcessRuleCode
	 */
	public String getXmlProcessRuleCode() {
		return xmlProcessRuleCode;
	}
}
