/*
 * Wraps a CLEP ConsumeResponse as a serializable station instruction response. It carries a fixed
 * serialVersionUID for stable serialized forms.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.clep.ConsumeResponse;

public class GetClepConsumeResponse extends StationInstructionBase
implements Serializable {
    private static final long serialVersionUID = -4765419106437582307L;

    private ConsumeResponse response;

    public GetClepConsumeResponse(ConsumeResponse response) {
        this.response = response;
    }

    /**
     * @return the consume response
     */
    public ConsumeResponse getResponse() {
        return response;
    }


    public int getType() {
        return 9039;
    }

    /**
     * Success needs a non-null response whose isError is false. A null response and one flagged as
     * an error both print failure.
     */
    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tCheckin response indicates ");
        if(response != null && !response.isError())
            buffer.append("success");
        else 
            buffer.append("failure");
        buffer.append("\n");
        return buffer.toString();
    }
}
