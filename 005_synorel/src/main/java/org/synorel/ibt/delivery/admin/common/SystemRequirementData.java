package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class SystemRequirementData implements Serializable {

    private String programCode;
    private Map<String, Properties> propertyList;

    /**
     * Constructor
     */
    public SystemRequirementData() {
        // The map starts empty rather than null, so SystemCheck iterates and looks it up instead
        // of taking the no-properties path.
        propertyList = new HashMap<>();
    }

    /**
     * Returns the program code
     * @return String program code
     */
    public String getProgramCode() {
        return programCode;
    }

    /**
     * Sets the program code.
     * @param programCode the program code to set
     */
    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }

    /**
     * Returns the map that contains the mapping of filename to properties
     * @return Map map of filename  to properties
     */
    public Map<String, Properties> getPropertyList() {
        // Returns the live internal map, so changes through it affect this object.
        return this.propertyList;
    }

    /**
     * Adds a key-value (String-Properties) pair to the internal map
     * @param key String filename
     * @param props Properties object loaded from the properties file
     */
    public void addProperty(String key, Properties props) {
        // The key is a properties file name such as the one SystemCheck.getPropertiesFilename
        // builds. Putting the same key again replaces the earlier Properties.
        this.propertyList.put(key, props);
    }
    
    /**
     * Generates a String representation of this SystemRequirementData.
     * @return String the string representation of this object
     */
    public String toString(){
        StringBuffer buff = new StringBuffer("SystemRequirementData:\n");
        buff.append("\tprogramCode = ").append(programCode).append("\n");
        Set<String> keys = this.propertyList.keySet();
        for (String key : keys) {
            // Only the keys are listed, and each value prints as the literal text "Properties".
            buff.append("\tproperty key = ").append(key).append(", value = ").append("Properties").append("\n");
        }
        return buff.toString();
    }
}
