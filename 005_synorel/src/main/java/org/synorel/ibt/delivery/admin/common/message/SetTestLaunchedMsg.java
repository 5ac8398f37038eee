/*
 * Carries, as an asynchronous admin message, the news that a candidate's test was launched, named
 * by a program administration key plus candidateId and regSysId strings set once in the
 * constructor. The admin name and Program are not stored apart but read through the key on each
 * call.
 */
package org.synorel.ibt.delivery.admin.common.message;

import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.common.componentdata.Program;

public class SetTestLaunchedMsg extends AsynchMessageBase {

	private ProgramAdminKey programAdminKey;
	private String candidateId;
	private String regSysId;

	public SetTestLaunchedMsg(ProgramAdminKey inProgramAdminKey,
			String inCandidateId, String inRegSysId) {
		super();
		this.programAdminKey = inProgramAdminKey;
		this.candidateId = inCandidateId;
		this.regSysId = inRegSysId;
	}

	/**
	 * Delegates to the key, so a message built with a null key throws NullPointerException here
	 * and in getProgram.
	 */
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

	@Override
	public String myToString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\tprogramAdminKey = ").append(programAdminKey).append("\n");
		sb.append("\tcandidateId = ").append(candidateId).append("\n");
		sb.append("\tregSysId = ").append(regSysId).append("\n");

		return sb.toString();
	}

}
