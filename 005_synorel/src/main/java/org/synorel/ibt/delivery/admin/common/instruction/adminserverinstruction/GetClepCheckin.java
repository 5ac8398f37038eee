package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.ProgramAdmin;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * The GetClepCheckin class is sent to the server to check in a CLEP candidate by ticket number and last name.
 * 
 * 
 */
public class GetClepCheckin extends AdminServerInstructionBase  implements Serializable
{
    /**
     * Fixed serial version for compatible deserialization across the two ends.
     * GetClepQuickLaunchCandidate uses the same number.
     */
    private static final long serialVersionUID = -1033810371311460454L;

    private String ticketNumber;
    private String lastName;
    private String testCenterCode;
    private boolean roundTripTestInd;
    private String clepCandidateID;
    private ProgramAdmin progAdmin;
    private boolean unify;
    /** Set for a quick launch check-in, which needs no ticket from the CLEP portal. */
    private boolean skipPortalCall;

    /**
     * clepCandidateID is not taken here. It stays null until setClepCandidateID is called.
     */
    public GetClepCheckin(ProgramAdmin progAdmin, String ticketNumber, String lastName
            , String testCenterCode , boolean roundTripTestInd)
    {
        super();
        this.ticketNumber = ticketNumber;
        this.lastName = lastName;
        this.testCenterCode = testCenterCode;
        this.roundTripTestInd = roundTripTestInd;
        this.progAdmin = progAdmin;
        
    }

    /**
     * @param unify true when the check-in is for a Unify test center, which maps a round trip
     *              exam to its unified test code
     */
    public GetClepCheckin(ProgramAdmin progAdmin, String ticketNumber, String lastName, String testCenterCode,
            boolean roundTripTestInd, boolean unify)
    {
        this(progAdmin, ticketNumber, lastName, testCenterCode, roundTripTestInd);
        this.unify = unify;
    }

    public boolean isUnify()
    {
        return unify;
    }

    public boolean isSkipPortalCall()
    {
        return skipPortalCall;
    }

    public void setSkipPortalCall(boolean skipPortalCall)
    {
        this.skipPortalCall = skipPortalCall;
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

    /**
     * The only mutable field, so the candidate id can be filled in after the instruction is built.
     */
    public void setClepCandidateID(String clepCandidateID)
    {
        this.clepCandidateID = clepCandidateID;
    }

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
        // 9034. The response code is 9035.
        return AdminInstructionTypes.CLEP_CHECKIN_REQUEST;
    }

}
