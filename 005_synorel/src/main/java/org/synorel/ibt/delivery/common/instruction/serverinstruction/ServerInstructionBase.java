/*
 * Holds the candidate id, registration system id, timestamp and batch sequence that server
 * instruction subclasses share, and builds the common part of their debug text. A timestamp of
 * zero, the field's default, means unstamped; only a positive value counts as set. myToString
 * writes the candidate id and whether a stamp exists, then appends what the subclass's
 * myServerInstructionToString returns, so each subclass formats only its own fields.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

import org.synorel.ibt.delivery.common.instruction.InstructionBase;

/**
 * Common candidate id, registration system id and timestamp handling for server instructions.
 */
public abstract class ServerInstructionBase extends InstructionBase implements ServerInstruction {

    private String candidateId;
    private String regSysId;
    /**
     * Milliseconds since the epoch once stamped. A negative value passed to setTimestamp also
     * leaves the instruction counted as unstamped, so a later setTimestampIfNotAlreadySet replaces
     * it.
     */
    private long timestamp;
    private int batchSequence;

    public final String getCandidateId() {
        return candidateId;
    }

    public final void setCandidateId(String candidateId) {
        this.candidateId = candidateId;
    }

    public String getRegistrationSystemId() {
        return regSysId;
    }

    public void setRegistrationSystemId(String rsId) {
        this.regSysId = rsId;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public final long resetTimestamp() {
        timestamp = System.currentTimeMillis();
        return this.timestamp;
    }

    public final long setTimestampIfNotAlreadySet() {
        if (!isTimestampSet()) {
            return resetTimestamp();
        }

        return this.timestamp;
    }

    public final void setBatchSequence(int batchSequence) {
        this.batchSequence = batchSequence;
    }

    public final boolean isTimestampSet() {
        return (this.timestamp > 0);
    }

    /**
     * Method to return a string representation of the ServerInstructionBase instance. Should be implemented by each subclass.
     * 
     * @return The string representation of the ServerInstructionBase instance
     */
    public abstract String myServerInstructionToString();

    public final String myToString() {
        final StringBuffer sb = new StringBuffer();

        sb.append("\tcandidateId = " + this.candidateId + "\n");

        if (this.timestamp > 0) {
            sb.append("\ttimestamp = <set>\n");
        } else {
            sb.append("\ttimestamp = <negative value - not set>");
        }

        sb.append(myServerInstructionToString() + "\n");

        return sb.toString();
    }
}
