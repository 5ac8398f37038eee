package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;

/**
 * Stub to indicate to the CP that deleting from its roster has finished
 * correctly
 */
public class DeleteSTNRosterSynchronousResponse extends StationInstructionBase implements Serializable {

    /**
     * Returns an empty string because the response has no fields of its own to list.
     */
    @Override
    public String myStationInstructionToString() {
        return "";
    }

    /**
     * Type code 8043 identifies this response among the station instructions.
     */
    public int getType() {
        return 8043;
    }
}
