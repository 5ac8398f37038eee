/*
 * Returns system requirement data as a map from String keys to Properties, in a serializable
 * response.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class GetSystemRequirementResponse extends StationInstructionBase
        implements Serializable {

    /**
     * The constructor replaces this empty default map with its argument, so a null argument leaves
     * the field null.
     */
    private Map<String,Properties> propertyList = new HashMap<String,Properties>();

    public GetSystemRequirementResponse(Map<String,Properties> propertyList) {
    this.propertyList = propertyList;
    }

    public Map<String,Properties> getProperties() {
        return propertyList;
    }

    public int getType() {
        return 8008;
    }


    /**
     * Lists each key with a placeholder value. For example, keys A and B give two lines ending in
     * value = Properties. Property contents are never printed, and line order follows the map's
     * iteration.
     */
    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer("SystemRequirementData:\n");
        for (String key: propertyList.keySet()){
            buffer.append("\tproperty key = ").append(key).append(", value = Properties\n");
        }

        return buffer.toString();
    }
}
