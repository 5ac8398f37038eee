/*
 * Read-only pair of a state identifier and a state name, with getters only.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

public class StnStateData {

	private String stateId;
	
	private String stateName;

	public String getStateId() {
		return stateId;
	}

	public String getStateName() {
		return stateName;
	}
}
