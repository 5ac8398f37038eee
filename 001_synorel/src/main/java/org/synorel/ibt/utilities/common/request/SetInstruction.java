/*
 * Serializable request carrying a candidate id, a regSysId value and an array of ClientInstruction
 * objects, all set once in the constructor.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;

public class SetInstruction extends RequestBase {
    private static final long serialVersionUID = 2440665615021947029L;
    private String candidateId;
    private String regSysId;
    /**
     * The array is stored and returned by reference, so writes to its elements by either side
     * change what the request holds.
     */
    private ClientInstruction[] instList;

    public SetInstruction(String candidateId, String regSysId, ClientInstruction[] instList) {
        this.candidateId = candidateId;
        this.regSysId = regSysId;
        this.instList = instList;
    }

    public String getCandidateId() {
        return candidateId;
    }

    public String getRegSysId() {
        return regSysId;
    }

    public ClientInstruction[] getInstructionList() {
        return instList;
    }
}
