/*
 * Returns a quick-launch STNCandidate obtained through CLEP, as a serializable response. An
 * optional message for the user is set after construction when no candidate could be got.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.STNCandidate;

public class GetClepQuickLaunchCandidateResponse extends StationInstructionBase
implements Serializable {
    private static final long serialVersionUID = -7306729811253050482L;

    private STNCandidate candidate;
    /** Message for the user when no candidate could be got; null otherwise. */
    private String error;

    public GetClepQuickLaunchCandidateResponse(STNCandidate candidate) {
        this.candidate = candidate;
    }

    /**
     * @return the quick launch candidate
     */
    public STNCandidate getResponse() {
        return candidate;
    }


    public String getError() {
        return error;
    }

    /**
     * Set apart from the constructor, so a response built with a null candidate carries no message
     * until this is called.
     */
    public void setError(String error) {
        this.error = error;
    }

    public int getType() {
        return 8045;
    }

    /**
     * Success only reflects whether a candidate is present. The error text is not included in the
     * log line.
     */
    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tCheckin response indicates ");
        if(candidate != null)
            buffer.append("success");
        else 
            buffer.append("failure");
        buffer.append("\n");
        return buffer.toString();
    }
}
