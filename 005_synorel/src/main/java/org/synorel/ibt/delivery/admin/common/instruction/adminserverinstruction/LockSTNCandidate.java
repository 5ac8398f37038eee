package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

/**
 * This class is sent from proctor client to admin server to indicate that the candidate on the workstation is being locked.
 */
public class LockSTNCandidate
    extends AdminServerInstructionBase
    implements Serializable
{
    /**
     * Appointment and registration ids together name the candidate to lock.
     */
    private String apptId;
    private String regSysId;
    private String lockReason;

    /**
     * Constructor.
     * 
     * @param apptId
     *            Appointment piid
     * @param regSysId
     *            Registration system id
     * @param lockReason
     *            Reason why the candidate is being locked
     */
    public LockSTNCandidate(String apptId, String regSysId, String lockReason)
    {
        // Use this constructor when a lock reason is known.
        this.apptId = apptId;
        this.regSysId = regSysId;
        this.lockReason = lockReason;
    }

    /**
     * Constructor.
     * 
     * @param apptId
     *            Appointment piid
     * @param regSysId
     *            Registration system id
     */
    public LockSTNCandidate(String apptId, String regSysId)
    {
        // Leaves lockReason null, so getLockReason returns null for instances built here.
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
     * Get the reason why the candidate is being locked.
     * 
     * @return The reason why the candidate is being locked
     */
    public String getLockReason()
    {
        return lockReason;
    }

    /**
     * Returns a stringified representation of itself.
     * 
     * @return String representation of itself
     */
    public String myAdminServerInstructionToString()
    {
        StringBuffer buf = new StringBuffer();
        // The lock reason is not part of the summary.
        buf.append("\tapptId = ").append(apptId).append("\n");
        buf.append("\tregSysId = ").append(regSysId).append("\n");
        return buf.toString();
    }

    /**
     * Return the instruction type.
     * 
     * @return Instruction type
     */
    public int getType()
    {
        // Fixed type code for this instruction.
        return 9014;
    }

}
