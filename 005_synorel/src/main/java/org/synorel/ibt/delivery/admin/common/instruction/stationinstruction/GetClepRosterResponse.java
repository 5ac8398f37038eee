/*
 * Returns a CLEP roster list as a serializable station instruction response.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * STNCandidate here is this class's own type parameter, so the roster's element type is whatever
 * type argument the caller supplies.
 */
public class GetClepRosterResponse<STNCandidate> extends StationInstructionBase
implements Serializable {
    private static final long serialVersionUID = 43309072012L;

    private ArrayList<STNCandidate> clepRoster;

    public GetClepRosterResponse(ArrayList<STNCandidate> roster) {
        this.clepRoster = roster;
    }

    /**
     * @return the CLEP roster
     */
    public ArrayList<STNCandidate> getClepRoster() {
        return clepRoster;
    }


    public int getType() {
        return 8031;
    }

    /**
     * Relies on ArrayList.toString, which prints each element's toString inside brackets.
     * StringBuffer.append prints null when no list was given.
     */
    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tClepRoster = ").append(clepRoster).append("\n");
        return buffer.toString();
    }
}
