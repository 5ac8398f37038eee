package org.synorel.ibt.delivery.server.common;

import java.io.Serializable;

/**
 * An IBIS request to load an admin of a continuous package, to be answered with a notification.
 */
public class IbisContPkgRequest implements Serializable {
	private static final long serialVersionUID = 121213808192974288L;

	private String pkgId;
	private String adminCode;
	private String requestId;
	private String environmentName;
	private String proctoringEnvName;
	private boolean processed;
	private String adminListId;

	public IbisContPkgRequest(String pkgId, String adminCode, String requestId, String environmentName, String proctoringEnvName, boolean processed) {
		this.pkgId = pkgId;
		this.adminCode = adminCode;
		this.requestId = requestId;
		this.environmentName = environmentName;
		this.proctoringEnvName = proctoringEnvName;
		this.processed = processed;
	}

	public String getPkgId() {
		return pkgId;
	}

	public String getAdminCode() {
		return adminCode;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getEnvironmentName() {
		return environmentName;
	}

	public String getProctoringEnvName() {
		return proctoringEnvName;
	}

	public String getAdminListId() {
		return adminListId;
	}

	public void setAdminListId(String adminListId) {
		this.adminListId = adminListId;
	}

	@Override
	public String toString() {
		return "IbisContPkgRequest [" + pkgId + ", " + adminCode + ", " + requestId + ", " + adminListId + "]";
	}
}
