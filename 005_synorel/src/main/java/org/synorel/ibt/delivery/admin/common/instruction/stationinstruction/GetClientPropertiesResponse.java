/*
 * Returns a Properties set to the client as a serializable response.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;
import java.util.Properties;

public class GetClientPropertiesResponse extends StationInstructionBase
        implements Serializable {

    private Properties properties;

    public GetClientPropertiesResponse(Properties properties) {
    this.properties = properties;
    }

    public Properties getProperties() {
        return properties;
    }

    public int getType() {
        return 8008;
    }


    /**
     * Logs only the fixed text properties = set, with no newline and whether or not properties is
     * null, so property values never appear in logs.
     */
    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tproperties = set");
        return buffer.toString();
    }
}
