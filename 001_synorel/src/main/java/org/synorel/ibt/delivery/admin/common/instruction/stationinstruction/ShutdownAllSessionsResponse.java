package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * How many sessions the emergency pause stopped.
 */
public class ShutdownAllSessionsResponse extends StationInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private int totalEligible;

    public ShutdownAllSessionsResponse(int totalEligible) {
        this.totalEligible = totalEligible;
    }

    public int getTotalEligible() {
        return totalEligible;
    }

    public int getType() {
        return AdminInstructionTypes.SHUTDOWN_ALL_SESSIONS_RESPONSE;
    }

    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\ttotalEligible = ").append(totalEligible).append("\n");
        return buffer.toString();
    }
}
