/*
 * Wraps a CLEP CheckinResponse, the entry created by a new check-in, as a serializable station
 * instruction response. It carries a fixed serialVersionUID for stable serialized forms.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.clep.CheckinResponse;

public class GetClepCheckinResponse extends StationInstructionBase
implements Serializable {
    private static final long serialVersionUID = -7306729811253050482L;

    private CheckinResponse response;

    public GetClepCheckinResponse(CheckinResponse response) {
        this.response = response;
    }

    /**
     * @return entry for the new checkin
     */
    public CheckinResponse getResponse() {
        return response;
    }


    public int getType() {
        return 9035;
    }

    /**
     * Success here only means that a response object is present. Unlike the cancel and consume
     * responses, its contents are not inspected.
     */
    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tCheckin response indicates ");
        if(response != null)
            buffer.append("success");
        else 
            buffer.append("failure");
        buffer.append("\n");
        return buffer.toString();
    }
}
