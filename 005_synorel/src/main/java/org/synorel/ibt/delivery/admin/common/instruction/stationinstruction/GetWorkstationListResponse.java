/*
 * Delivers a snapshot of workstation status entries to the client as a serializable response. The
 * constructor copies the given list, and the getter and log text both work from that copy.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.admin.common.StationStatusData;
import org.synorel.util.str.StringHelper;

/**
 * This class is an implementation of the StationInstruction interface that
 * delivers the List to the client for the GET_WORKSTATION_LIST type.
 */

public class GetWorkstationListResponse extends StationInstructionBase
        implements Serializable {
    private List <StationStatusData> stationList;


    public GetWorkstationListResponse(List <StationStatusData> xStationList) {
        // Copies the list so later changes to the caller's list do not reach this response. A null
        // argument throws NullPointerException from the ArrayList constructor.
        stationList = new ArrayList<StationStatusData>(xStationList);
    }

    /**
     * final only stops subclasses from overriding this getter. The returned list is the internal
     * copy and can still be modified by callers.
     */
    public final List<StationStatusData> getStationList() {
        return stationList;
    }

    public int getType() {
        return 8003;
    }


    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        // The workstation listing is printed after the prefix stnRoster =, so log readers should
        // look for that label.
        buffer.append("\tstnRoster = ");
        buffer.append(StringHelper.listToString("workstations", stationList)).append("\n");
        return buffer.toString();
    }
}
