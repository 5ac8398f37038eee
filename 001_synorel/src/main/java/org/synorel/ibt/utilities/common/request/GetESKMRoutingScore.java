package org.synorel.ibt.utilities.common.request;

/**
 * Carries a program code, test code and admin code, each set once by the constructor and returned
 * unchanged, and holds no candidate or registration system id.
 */
public class GetESKMRoutingScore extends RequestBase { 
	private static final long serialVersionUID = 8773858255752425517L;

	private String programCode;
	private String testCode;
	private String adminCode;
	
	public GetESKMRoutingScore(String programCode, String testCode, String adminCode) {
		this.programCode = programCode;
		this.testCode = testCode;
		this.adminCode = adminCode;
	}
	
	public String getProgramCode() {
		return programCode;
	}
	
	public String getTestCode() {
		return testCode;
	}
	
	public String getAdminCode() {
		return adminCode;
	}
}
