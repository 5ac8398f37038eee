/*
 * Carries a candidate's test scores for one program administration. The key, candidateId and
 * regSysId are fixed at construction, while scoreFlag and the String-keyed map of SKMScoreData can
 * be replaced later through setters. The map is kept by reference, so changes the caller makes to
 * it after construction show up in the message.
 */
package org.synorel.ibt.delivery.admin.common.message;

import java.util.Map;

import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.common.componentdata.SKMScoreData;

public class SetTestScoreMsg extends AsynchMessageBase {
	private ProgramAdminKey programAdminKey;
	private String candidateId;
	private String regSysId;
	/**
	 * Package-private, unlike the fields above, so classes in this package can read or change it
	 * without the setter.
	 */
	int scoreFlag;	
	Map<String, SKMScoreData> testScoreMap;

	public SetTestScoreMsg(ProgramAdminKey inProgramAdminKey,
			String inCandidateId, String inRegSysId, int inScoreFlag, Map<String, SKMScoreData> inTestScoreMap) {
		super();
		this.programAdminKey = inProgramAdminKey;
		this.candidateId = inCandidateId;
		this.regSysId = inRegSysId;
		this.scoreFlag = inScoreFlag;
		this.testScoreMap = inTestScoreMap;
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

	public int getScoreFlag() {
		return scoreFlag;
	}

	public void setScoreFlag(int scoreFlag) {
		this.scoreFlag = scoreFlag;
	}

	public Map<String, SKMScoreData> getTestScoreMap() {
		return testScoreMap;
	}

	public void setTestScoreMap(Map<String, SKMScoreData> testScoreMap) {
		this.testScoreMap = testScoreMap;
	}

	@Override
	public String myToString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\tprogramAdminKey = ").append(programAdminKey).append("\n");
		sb.append("\tcandidateId = ").append(candidateId).append("\n");
		sb.append("\tregSysId = ").append(regSysId).append("\n");
		sb.append("\tscoreFlag = ").append(scoreFlag).append("\n");
			// The map prints through its own toString, so this line's layout depends on the map
			// type and on SKMScoreData's toString.
			sb.append("\ttestScoreMap = ").append(testScoreMap).append("\n");
	
		return sb.toString();
	}

}
