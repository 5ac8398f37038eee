package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;
import org.synorel.ibt.delivery.common.GlobalServerDataSingleton;

/**
 * The server data the cache proxy holds.
 */
public class GetServerDataResponse extends StationInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private GlobalServerDataSingleton serverData;

    public GetServerDataResponse(GlobalServerDataSingleton serverData) {
        this.serverData = serverData;
    }

    public GlobalServerDataSingleton getServerData() {
        return serverData;
    }

    public int getType() {
        return AdminInstructionTypes.GET_SERVER_DATA_RESPONSE;
    }

    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tserverData = ").append(serverData).append("\n");
        return buffer.toString();
    }
}
