/*
 * Sends a GlobalServerDataSingleton instance to the client as a serializable response. The
 * instance is held by reference and returned by getProgramData.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.GlobalServerDataSingleton;

public class GetProgramDataResponse extends StationInstructionBase
implements Serializable {
    private static final long serialVersionUID = 6287564565430933544L;

    private GlobalServerDataSingleton serverDataClientInstance;

    public GetProgramDataResponse(GlobalServerDataSingleton xServerDataClientInstance) {

        serverDataClientInstance = xServerDataClientInstance;

    }


    @Override
    public String myStationInstructionToString() {
        // Hands the whole log text over to the wrapped instance's toString, so the instance must
        // be non-null when this response is logged.
        return serverDataClientInstance.toString();

    }

    public int getType() {

        return 8049;

    }

    public GlobalServerDataSingleton getProgramData() {

        return serverDataClientInstance;

    }

}
