/*
 * Wraps one CLEP request as a serializable instruction with type code 20003. toString labels the
 * test center as a site code and prints the same four request fields as the sibling instructions.
 */
package org.synorel.ibt.delivery.localserver.common.instruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.clep.ClepRequest;

public class LSClepCheckin implements Serializable, CPServerInstruction {
    /**
     * If this value changes, instances serialized before the change no longer deserialize into
     * this class.
     */
    private static final long serialVersionUID = 5112337583271128024L;

    private ClepRequest request;

    public LSClepCheckin(ClepRequest request) {
        this.request = request;
    }

    public ClepRequest getRequest() {
        return request;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Ticket number: ").append(request.getTicketID());
        sb.append("\nLastname: ").append(request.getLastName());
        sb.append("\nTest center site code: ").append(request.getTestCenterCode());
        sb.append("\nRound trip: ").append(request.isRoundTripTestInd());

        return sb.toString();
    }

    /**
     * Return the generic type for this request.
     * 
     * @return int Instruction Type
     */
    public int getType() {
        // Cancel uses 20004 and consume uses 20005, so a new CLEP instruction needs a value other
        // than these three.
        return 20003;
    }
}
