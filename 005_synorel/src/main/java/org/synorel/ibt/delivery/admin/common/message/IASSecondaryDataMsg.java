/*
 * Wraps one CPInfo object as an asynchronous message. The text form uses only its machine ID, so a
 * null cpInfo makes toString, equals and hashCode throw.
 */
package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.CPInfo;

public class IASSecondaryDataMsg extends AsynchMessageBase implements Serializable {

	private CPInfo cpInfo;

	public IASSecondaryDataMsg(CPInfo cpInfo) {
		this.cpInfo = cpInfo;
	}

	public CPInfo getCpInfo() {
		return cpInfo;
	}

	@Override
	public String myToString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\tCPInfo machine ID is {}").append(cpInfo.getMachineId());
		return sb.toString();
	}
}
