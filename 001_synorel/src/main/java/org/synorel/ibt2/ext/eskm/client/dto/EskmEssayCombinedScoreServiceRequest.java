package org.synorel.ibt2.ext.eskm.client.dto;

import java.io.Serializable;

/**
 * Part of the request of the eSKM essay combined score service (a QTI result report).
 */
public class EskmEssayCombinedScoreServiceRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	private String testCode;
	private String programCode;
	private String adminCode;
	private QtiResultReportType qtiResultReportType;

	public String getAdminCode() {
		return adminCode;
	}

	public void setAdminCode(String adminCode) {
		this.adminCode = adminCode;
	}

	public QtiResultReportType getQtiResultReportType() {
		return qtiResultReportType;
	}

	public void setQtiResultReportType(QtiResultReportType qtiResultReportType) {
		this.qtiResultReportType = qtiResultReportType;
	}

	public String getProgramCode() {
		return programCode;
	}

	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}

	public String getTestCode() {
		return testCode;
	}

	public void setTestCode(String testCode) {
		this.testCode = testCode;
	}
}
