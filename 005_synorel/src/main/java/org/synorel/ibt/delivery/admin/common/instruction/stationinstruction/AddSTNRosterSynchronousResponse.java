package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;

/**
 * Stub to indicate to the CP that adding to its roster has finished
 * correctly
 */
public class AddSTNRosterSynchronousResponse extends StationInstructionBase implements Serializable {

    /**
     * Returns an empty string because the response has no fields of its own to list.
     */
    @Override
    public String myStationInstructionToString() {
        return "";
    }

    /**
     * Type code 8041 is what tells this response apart from the other station instructions.
     */
    public int getType() {
        return 8041;
    }
}
