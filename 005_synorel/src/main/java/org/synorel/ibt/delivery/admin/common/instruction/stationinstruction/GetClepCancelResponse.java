/*
 * Wraps a CLEP CancelResponse so it can be returned as a serializable station instruction. The
 * explicit serialVersionUID keeps serialized forms compatible as long as the class shape stays the
 * same.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.clep.CancelResponse;

public class GetClepCancelResponse extends StationInstructionBase
implements Serializable {
    private static final long serialVersionUID = -5236287326842071070L;

    private CancelResponse response;

    public GetClepCancelResponse(CancelResponse response) {
        this.response = response;
    }

    /**
     * @return the cancel response
     */
    public CancelResponse getResponse() {
        return response;
    }


    public int getType() {
        return 9037;
    }

    /**
     * Reports success only when a response exists and its links are non-null, so a response with
     * null links counts as failure. The log line keeps the Checkin response prefix used by the
     * other CLEP responses.
     */
    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tCheckin response indicates ");
        if(response != null && response.getLinks() != null)
            buffer.append("success");
        else 
            buffer.append("failure");
        buffer.append("\n");
        return buffer.toString();
    }
}
