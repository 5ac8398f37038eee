package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Sent by a station when it starts, with the versions of its jar files.
 */
public class StationStartup
    extends AdminServerInstructionBase
    implements Serializable
{
    /** The staff authenticate at the station with the administration override (AO) password. */
    public static final String AO_AUTH = "AO";

    /** The staff authenticate through OAAM with their user name and password. */
    public static final String OAAM_AUTH = "OAAM";

    /** The staff authenticate with their PIN. */
    public static final String PIN_AUTH = "PIN";

    /** Version of each of the station's jar files, by jar name. */
    private HashMap<String, String> jarVersionMap = new HashMap<String, String>();

    public StationStartup()
    {
    }

    public HashMap<String, String> getJarVersionMap()
    {
        return jarVersionMap;
    }
    
    /**
     * Summarize itself in a string.
     * @return A string representation.
     */
    public String myAdminServerInstructionToString()
    {
        return "";
    }

    /**
     * Return the instruction type.
     * @return Instruction type
     */
    public int getType()
    {
        // Fixed type code for this instruction.
        return 9001;
    }
}
