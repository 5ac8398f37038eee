/*
 * Instruction that carries one CandidateManagerProcessIF, reports type code 1046, and formats the
 * held process as an indented text field.
 */
package org.synorel.ibt.delivery.server.common.instruction;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstructionBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;

/**
 * This instruction provides a way to do tasks for the candidate
 *
 */
public class CandidateProcess extends ClientInstructionBase {

	private static final long serialVersionUID = -698829467959473440L;
	/**
	 * No setter exists, so only the constructor sets this; null is printed as null.
	 */
	private CandidateManagerProcessIF candidateManagerProcess;


	/**
	 * 
	 * @param candidateManagerProcess
	 */
	public CandidateProcess(CandidateManagerProcessIF candidateManagerProcess) {
		super();
		this.candidateManagerProcess = candidateManagerProcess;
	}


	@Override
	public int getType() {
		return 1046;
	}


	public CandidateManagerProcessIF getCandidateManagerProcess() {
		return candidateManagerProcess;
	}


	@Override
	public String myToString() {
		StringBuffer buffer = new StringBuffer();
		// Each newline in the process text gains a tab so its nested lines stay one level deeper;
		// trim strips surrounding whitespace before the final newline.
		buffer.append("\tcandidateManagerProcess = " + ((this.candidateManagerProcess == null) ? "null" : this.candidateManagerProcess.toString().replaceAll("\n", "\n\t").trim()) + "\n");
		return(buffer.toString());
	}
}
