/*
 * Request that reports CLEP_CONSUME_REQUEST (9038) as its type. It carries the ticket, candidate,
 * appointment and test center values together with a ProgramAdmin. Every field is set once in the
 * constructor and exposed only through getters, so the instruction cannot be changed after it is
 * built.
 */
package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.ProgramAdmin;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * The GetClepConsume class is used to request consumption of a CLEP candidate's ticket
 * 
 * 
 */
public class GetClepConsume extends AdminServerInstructionBase implements Serializable
{
    /**
     * A fixed serialVersionUID lets serialized instances still be read after recompiling, provided
     * the fields stay compatible.
     */
    private static final long serialVersionUID = -6507539306670335224L;

    private String ticketNumber;
    private String lastName;
    private String testCenterCode;
    private boolean roundTripTestInd;
    private String clepCandidateID;
    private String appointmentId;
    private String regSysId;
    private ProgramAdmin progAdmin;

    /**
     * Here clepCandidateID, appointmentId and regSysId come before lastName, unlike the cancel
     * request where lastName is second; because the parameters are mostly Strings, a mixed-up
     * order still compiles.
     */
    public GetClepConsume(ProgramAdmin progAdmin, String ticketNumber, String clepCandidateID, String appointmentId, String regSysId, String lastName
            , String testCenterCode , boolean roundTripTestInd)
    {
        super();
        this.ticketNumber = ticketNumber;
        this.clepCandidateID = clepCandidateID;
        this.lastName = lastName;
        this.testCenterCode = testCenterCode;
        this.roundTripTestInd = roundTripTestInd;
        this.progAdmin = progAdmin;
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

    /**
     * Only ticketNumber and lastName are written; the candidate id, appointment id, regSysId, test
     * center and round trip flag do not appear.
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
        return AdminInstructionTypes.CLEP_CONSUME_REQUEST;
    }

}
