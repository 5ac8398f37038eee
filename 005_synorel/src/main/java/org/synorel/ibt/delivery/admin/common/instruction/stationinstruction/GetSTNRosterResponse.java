/*
 * Returns an STNRoster to the client as a serializable station instruction response.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.STNRoster;

public class GetSTNRosterResponse extends StationInstructionBase
        implements Serializable {

    private STNRoster stnRoster;

    public GetSTNRosterResponse(STNRoster stnRoster) {
        this.stnRoster = stnRoster;
    }

    public STNRoster getStnRoster() {
        return stnRoster;
    }

    public int getType() {
        return 8002;
    }

    @Override
    public String myStationInstructionToString() {
        // Uses STNRoster's own toString through StringBuffer.append, which prints null when no
        // roster was given.
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tstnRoster = ").append(stnRoster).append("\n");
        return buffer.toString();
    }

}
