package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

/**
 * This class is sent from proctor client to admin server to indicate that the candidate on the workstation is being unlocked.
 * 
 */
public class UnlockSTNCandidate
    extends AdminServerInstructionBase
    implements Serializable
{
    /**
     * Same pair of ids as LockSTNCandidate, but with no reason field.
     */
    private String apptId;
    private String regSysId;

    /**
     * Client side constructor
     * @param apptId Appointment id
     * @param regSysId The registration system id
     */
    public UnlockSTNCandidate(String apptId, String regSysId)
    {
        // Stored without checks; null values print as "null" in the summary.
        this.apptId = apptId;
        this.regSysId = regSysId;
    }

    /**
     * Get the appointment id.
     * 
     * @return Appointment id
     */
    public String getApptId()
    {
        return apptId;
    }

    /**
     * Get the registration system design id.
     * 
     * @return Registration system design id
     */
    public String getRegSysId()
    {
        return regSysId;
    }

    /**
     * Returns a stringified representation of itself.
     * @return String representation of itself
     */
    public String myAdminServerInstructionToString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("\tapptId = ").append(apptId).append("\n");
        buf.append("\tregSysId = ").append(regSysId).append("\n");
        return buf.toString();
    }

    /**
     * Return the instruction type.
     * @return Instruction type
     */
    public int getType()
    {
        // Fixed type code for this instruction.
        return 9015;
    }
}
