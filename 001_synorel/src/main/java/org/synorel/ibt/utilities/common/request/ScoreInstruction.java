/*
 * Serializable request tying a SendBatch instruction to a candidate id, a regSysId value and a
 * package id. All four are set in the single constructor and read back through getters. The
 * instruction is held by reference, so later changes to it are visible through getInstruction.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.SendBatch;

public class ScoreInstruction extends RequestBase {
    private static final long serialVersionUID = 5613581089414651548L;
    private String candidateId;
    private String regSysId;
    private String pkgId;
    private SendBatch inst;

    public ScoreInstruction(String candidateId, String regSysId, String pkgId, SendBatch inst) {
        this.candidateId = candidateId;
        this.regSysId = regSysId;
        this.pkgId = pkgId;
        this.inst = inst;
    }

    public String getCandidateId() {
        return candidateId;
    }

    public String getRegistrationSystemId() {
        return regSysId;
    }

    public String getPkgId() {
        return pkgId;
    }

    public SendBatch getInstruction() {
        return inst;
    }
}
