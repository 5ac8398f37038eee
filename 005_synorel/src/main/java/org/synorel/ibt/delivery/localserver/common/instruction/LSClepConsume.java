/*
 * Wraps one CLEP request as a serializable instruction with type code 20005. The request is
 * returned unchanged, and toString prints its ticket, last name, test center code and round-trip
 * flag.
 */
package org.synorel.ibt.delivery.localserver.common.instruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.clep.ClepRequest;

public class LSClepConsume implements Serializable, CPServerInstruction {
    private static final long serialVersionUID = 7079285858722909975L;

    private ClepRequest request;

    public LSClepConsume(ClepRequest request) {
        this.request = request;
    }

    public ClepRequest getRequest() {
        return request;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The request is used without a null check, so a null request makes toString throw
        // NullPointerException.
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
        // Check-in uses 20003 and cancel uses 20004, so this value sets consume apart from both.
        return 20005;
    }
}
