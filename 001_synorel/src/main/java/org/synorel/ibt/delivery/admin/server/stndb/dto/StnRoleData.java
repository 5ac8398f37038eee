/*
 * Carries a login identifier, a center identifier and a role identifier as strings, with getters
 * only and no setters.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

public class StnRoleData {

	private String loginId;
	
	private String centerId;
	
	private String roleId;

	public String getLoginId() {
		return loginId;
	}

	public String getCenterId() {
		return centerId;
	}

	public String getRoleId() {
		return roleId;
	}	
}
