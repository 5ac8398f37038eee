/*
 * Client instruction of type 1046 that wraps a CandidateManagerProcessIF. It extends
 * ClientInstructionBase rather than ServerInstructionBase2, so the construction timestamp set by
 * that server base does not apply to it.
 */
package org.synorel.ibt.delivery.server.common.instruction;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstructionBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;

public class CandidateProcess extends ClientInstructionBase
{
	
	private static final long serialVersionUID = -698829467959473440L;
	private CandidateManagerProcessIF candidateManagerProcess;
	public CandidateProcess(CandidateManagerProcessIF  candidateManagerProcess)
	{
		this.candidateManagerProcess = candidateManagerProcess;
		
	}
	public int getType()
	{
		return 1046;
	}
	public CandidateManagerProcessIF getCandidateManagerProcess()
	{
		return candidateManagerProcess;
	}
	
	
	
	public String myToString()
	{
		StringBuffer sbuf = new StringBuffer();
		// Adds a tab after each newline in the process's text and trims it, so nested lines stay
		// indented under this field; a null process prints as null.
		sbuf.append(  "\tcandidateManagerProcess = " + (candidateManagerProcess == null ? "null" : candidateManagerProcess.toString().replaceAll("\n","\n\t").trim()) 	+ "\n"	);
		return sbuf.toString();
	}

}
