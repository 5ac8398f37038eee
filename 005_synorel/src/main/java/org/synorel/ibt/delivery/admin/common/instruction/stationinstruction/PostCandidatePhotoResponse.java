/*
 * Empty acknowledgement response carrying no data. It logs as an empty string and reports only its
 * fixed type code.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;

public class PostCandidatePhotoResponse extends StationInstructionBase
        implements Serializable {



    @Override
    public String myStationInstructionToString() {
        return "";
    }

    public int getType() {
        return 8014;
    }

}
