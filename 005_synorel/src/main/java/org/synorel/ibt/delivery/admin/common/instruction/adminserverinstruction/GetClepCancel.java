/*
 * Request that reports CLEP_CANCEL_REQUEST (9036) as its type. Except for rejectedClepPolicy,
 * every field is fixed by the constructor and read through getters. Only rejectedClepPolicy can
 * change later, and it stays false unless setRejectedClepPolicy is called before the instruction
 * is sent.
 */
package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.ProgramAdmin;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * The GetClepCancel class is used to request cancellation for a CLEP candidate
 * 
 * 
 */
public class GetClepCancel extends AdminServerInstructionBase implements Serializable
{

    /**
     * A fixed serialVersionUID keeps deserialization working across builds as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -7278904164163045511L;
    private String ticketNumber;
    private String lastName;
    private String testCenterCode;
    private boolean roundTripTestInd;
    private String clepCandidateID;
    private ProgramAdmin progAdmin;
    private String appointmentId;
    private String regSysId;
    /** Set when the candidate rejected the CLEP policy; the appointment is then kept. */
    private boolean rejectedClepPolicy;

    /**
     * The parameter order (progAdmin, ticketNumber, lastName, clepCandidateID, appointmentId,
     * regSysId, testCenterCode, roundTripTestInd) is not the field order, and most parameters are
     * Strings, so swapped arguments compile without error.
     */
    public GetClepCancel(ProgramAdmin progAdmin, String ticketNumber, String lastName, String clepCandidateID, String appointmentId, String regSysId, String testCenterCode,
            boolean roundTripTestInd)
    {
        super();
        this.ticketNumber = ticketNumber;
        this.lastName = lastName;
        this.testCenterCode = testCenterCode;
        this.roundTripTestInd = roundTripTestInd;
        this.progAdmin = progAdmin;
        this.clepCandidateID = clepCandidateID;
        this.appointmentId = appointmentId;
        this.regSysId = regSysId;
    }

    public String getTicketNumber()
    {
        return ticketNumber;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getTestCenterCode()
    {
        return testCenterCode;
    }

    public boolean isRoundTripTestInd()
    {
        return roundTripTestInd;
    }

    public ProgramAdmin getProgAdmin()
    {
        return progAdmin;
    }

    public String getClepCandidateID()
    {
        return clepCandidateID;
    }

    public String getAppointmentId()
    {
        return appointmentId;
    }

    public String getRegSysId()
    {
        return regSysId;
    }

    public boolean isRejectedClepPolicy()
    {
        return rejectedClepPolicy;
    }

    public void setRejectedClepPolicy(boolean rejectedClepPolicy)
    {
        this.rejectedClepPolicy = rejectedClepPolicy;
    }

    /**
     * Only ticketNumber and lastName are printed; the candidate, appointment and test center
     * fields and both flags are left out of the string form.
     */
    @Override
    public String myAdminServerInstructionToString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tticketNumber = ").append(ticketNumber).append("\n");
        buffer.append("\tlastName = ").append(lastName).append("\n");
        return buffer.toString();
    }

    /**
     * The getType method returns integer type corresponding to this type of instruction.
     * 
     * @return int
     */
    public int getType()
    {
        return AdminInstructionTypes.CLEP_CANCEL_REQUEST;
    }

}
