/*
 * Wraps a StatusAlert raised for one candidate in one program administration so it can travel as a
 * Serializable asynchronous admin message. All four values are set once in the constructor and
 * only read afterwards, and the admin name and Program come from the key.
 */
package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;

public class StatusAlertMsg extends AsynchMessageBase implements Serializable {

	private ProgramAdminKey programAdminKey;
	private String candidateId;
	private String regSysId;
	private StatusAlert statusAlert;

	public StatusAlertMsg(ProgramAdminKey inProgramAdminKey,
			String inCandidateId, String inRegSysId,
			StatusAlert inStatusAlert) {
		super();
		programAdminKey = inProgramAdminKey;
		candidateId = inCandidateId;
		regSysId = inRegSysId;
		statusAlert = inStatusAlert;
	}

	public String getAdminCode() {
		return programAdminKey.getAdminName();
	}
	

	public Program getProgram() {
		return programAdminKey.getProgram();
	}
	

	public ProgramAdminKey getProgramAdminKey() {
		return programAdminKey;
	}

	public String getCandidateId() {
		return candidateId;
	}

	public String getRegSysId() {
		return regSysId;
	}

	public StatusAlert getStatusAlert() {
		return statusAlert;
	}

	@Override
	public String myToString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\tprogramAdminKey= ").append(programAdminKey).append("\n");
		sb.append("\tcandidateId = ").append(candidateId).append("\n");
		sb.append("\tregSysId = ").append(regSysId).append("\n");
		// No newline follows the alert, unlike the lines above, so text the caller appends next
		// runs straight on after the alert.
		sb.append("\tstatusAlert = ").append(statusAlert);

		return sb.toString();
	}

}
