package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.StationId;

/**
 * 
 * <code>LockStation</code> represents an instruction sent from the proctor application to the administration server to indicate
 * a proctor locking a workstation of a candidate.
 */
public class LockStation
    extends AdminServerInstructionBase
    implements Serializable
{

    private String apptId;
    private String regSysId;
    private String lockReason;
    /**
     * The workstation to lock; the ids say which candidate sits on it.
     */
    private StationId targetWS;

    /**
     * Constructor.
     * 
     * @param apptId
     *            Appointment piid
     * @param regSysId
     *            Registration system id
     * @param lockReason
     *            Reason why the workstation is being locked
     * @param targetWS
     *            The workstation that will be locked
     */
    public LockStation(String apptId, String regSysId, String lockReason, StationId targetWS)
    {
        // All four values are held by reference, without checks.
        this.apptId = apptId;
        this.regSysId = regSysId;
        this.lockReason = lockReason;
        this.targetWS = targetWS;
    }

    /**
     * Constructor.
     * 
     * @param apptId
     *            Appointment piid
     * @param regSysId
     *            Registration system id
     * @param targetWS
     *            The workstation that will be locked
     */
    public LockStation(String apptId, String regSysId, StationId targetWS)
    {
        // Leaves lockReason null, so callers of getLockReason must allow null.
        this.apptId = apptId;
        this.regSysId = regSysId;
        this.targetWS = targetWS;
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
     * Get the reason why the workstation is being locked.
     * 
     * @return The reason why the workstation is being locked
     */
    public String getLockReason()
    {
        return lockReason;
    }

    /**
     * Get workstation that will be locked
     */
    public StationId getTargetWS()
    {
        return targetWS;
    }

    /**
     * Returns a stringified representation of itself.
     * 
     * @return String representation of itself
     */
    public String myAdminServerInstructionToString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("\tapptId = ").append(apptId).append("\n");
        buf.append("\tregSysId = ").append(regSysId).append("\n");
        // The station's string form is used; null prints as "null".
        buf.append("\ttargetWS = ").append(targetWS).append("\n");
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
        return 9023;
    }

}
