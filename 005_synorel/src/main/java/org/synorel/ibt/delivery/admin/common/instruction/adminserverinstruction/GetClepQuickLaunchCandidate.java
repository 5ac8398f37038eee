package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.ProgramAdmin;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * The GetClepQuickLaunchCandidate class is sent to the server to get the CLEP QuickLaunch candidate
 * 
 * 
 */
public class GetClepQuickLaunchCandidate extends AdminServerInstructionBase  implements Serializable
{
    /**
     * The same serialVersionUID as GetClepCheckin. Each class is versioned separately, so the
     * shared number does not tie the two classes together.
     */
    private static final long serialVersionUID = -1033810371311460454L;

    private ProgramAdmin progAdmin;
    private String testCenterCode;
    private boolean unify;
    
    public GetClepQuickLaunchCandidate(ProgramAdmin progAdmin, String testCenterCode)
    {
      this.progAdmin = progAdmin;
      this.testCenterCode = testCenterCode;
    }

    public ProgramAdmin getProgAdmin()
    {
        return progAdmin;
    }

    public String getTestCenterCode()
    {
        return testCenterCode;
    }

    /** @return true when the test center is a Unify one */
    public boolean isUnify()
    {
        return unify;
    }

    public void setUnify(boolean unify)
    {
        this.unify = unify;
    }


    /**
     * Only progAdmin is written out, with no leading tab, unlike the other instructions;
     * testCenterCode is left out.
     */
    @Override
    public String myAdminServerInstructionToString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("progAdmin = ").append(progAdmin).append("\n");
        return buffer.toString();
    }

    /**
     * The getType method returns integer type corresponding to this type of instruction.
     * 
     * @return int
     */
    public int getType()
    {
        // 8044, a station-range code used for a request. The response is 8045.
        return AdminInstructionTypes.GET_CLEP_QUICKLAUNCH_CAND;
    }

}
