/*
 * Carries a new STNCandidateStatus for one candidate in one program administration as a
 * Serializable asynchronous admin message, with every value fixed by the constructor. The key is
 * exposed through getProgAdminKey, not the getProgramAdminKey name the sibling messages use,
 * though myToString still labels it programAdminKey.
 */
package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.STNCandidateStatus;
import org.synorel.ibt.delivery.common.componentdata.Program;

public class UpdateSTNStatus extends AsynchMessageBase implements Serializable {

	/**
	 * A fixed serial version id keeps stored messages readable after compatible edits to the
	 * class; changing it makes them fail to deserialize.
	 */
	private static final long serialVersionUID = 5420277621860295627L;

	private ProgramAdminKey progAdminKey;
	private String candidateId;
	private String regSysId;
	private STNCandidateStatus status;

	public UpdateSTNStatus(ProgramAdminKey inProgAdminKey, String inCandidateId,
			String inRegSysId, STNCandidateStatus inStatus) {
		super();
		progAdminKey = inProgAdminKey;
		candidateId = inCandidateId;
		regSysId = inRegSysId;
		status = inStatus;
	}

	public ProgramAdminKey getProgAdminKey() {
		return progAdminKey;
	}

	public String getAdminCode() {
		return progAdminKey.getAdminName();
	}

	public Program getProgram() {
		return progAdminKey.getProgram();
	}

	public String getCandidateId() {
		return candidateId;
	}

	public String getRegSysId() {
		return regSysId;
	}

	public STNCandidateStatus getStatus() {
		return status;
	}

	@Override
	public String myToString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\tprogramAdminKey = ").append(progAdminKey).append("\n");
		sb.append("\tcandidateId = ").append(candidateId).append("\n");
		sb.append("\tregSysId = ").append(regSysId).append("\n");
		sb.append("\tstatus = ").append(status).append("\n");
		return sb.toString();
	}

}
