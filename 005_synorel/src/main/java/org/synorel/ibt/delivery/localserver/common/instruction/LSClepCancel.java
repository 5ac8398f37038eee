/*
 * Wraps one CLEP request as a serializable instruction with type code 20004. The request is
 * returned unchanged, and toString prints its ticket, last name, test center code and round-trip
 * flag.
 */
package org.synorel.ibt.delivery.localserver.common.instruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.clep.ClepRequest;

public class LSClepCancel implements Serializable, CPServerInstruction {
    private static final long serialVersionUID = -8212561054646158638L;

    private ClepRequest request;

    public LSClepCancel(ClepRequest request) {
        this.request = request;
    }

    public ClepRequest getRequest() {
        return request;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The request is used without a null check, so an instance built with null throws
        // NullPointerException here.
        sb.append("Ticket number: ").append(request.getTicketID());
        sb.append("\nLastname: ").append(request.getLastName());
        sb.append("\nTest center code: ").append(request.getTestCenterCode());
        sb.append("\nRound trip: ").append(request.isRoundTripTestInd());

        return sb.toString();
    }

    /**
     * Return the generic type for this request.
     * 
     * @return int Instruction Type
     */
    public int getType() {
        // Keep this code distinct from its siblings: check-in uses 20003 and consume uses 20005.
        return 20004;
    }
}
