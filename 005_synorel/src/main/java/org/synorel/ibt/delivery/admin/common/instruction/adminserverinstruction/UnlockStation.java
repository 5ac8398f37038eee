package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.StationId;

/**
 * <code>UnlockStation</code> represents an instruction sent from the proctor application to the administration server to
 * indicate a proctor unlocking a workstation of a candidate.
 */
public class UnlockStation
    extends AdminServerInstructionBase
    implements Serializable
{

    private String apptId;
    private String regSysId;
    /**
     * The workstation to unlock; held by reference.
     */
    private StationId targetWS;

    /**
     * Constructor
     * @param apptId Appointment id
     * @param regSysId Registration system id
     * @param targetWS Workstation to be unlocked
     */
    public UnlockStation(String apptId, String regSysId, StationId targetWS)
    {
        // No null checks on any argument.
        this.apptId = apptId;
        this.regSysId = regSysId;
        this.targetWS = targetWS;
    }

    /**
     * Get appointment id
     * @return Appointment id
     */
    public String getApptId()
    {
        return apptId;
    }

    /**
     * Get the registration system id.
     * @return Registration system id
     */
    public String getRegSysId()
    {
        return regSysId;
    }
    
    /**
     * Get the workstation object.
     * 
     * @return The workstation object that belongs to this candidate
     */
    public StationId getTargetWS()
    {
        return targetWS;
    }

    /**
     * Summarize itself in a string
     * 
     * @return a string version
     */
    public String myAdminServerInstructionToString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("\tapptId = ").append(apptId).append("\n");
        buf.append("\tregSysId = ").append(regSysId).append("\n");
        buf.append("\ttargetWS = ").append(targetWS).append("\n");
        return buf.toString();
    }

    /**
     * Return the instruction type.
     * @return Instruction type
     */
    public int getType()
    {
        // Fixed type code for this instruction.
        return 9024;
    }

}
