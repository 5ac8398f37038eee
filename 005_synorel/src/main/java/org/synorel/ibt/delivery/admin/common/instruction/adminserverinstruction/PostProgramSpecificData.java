package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.ProgramSpecificData;
import org.synorel.ibt.delivery.common.componentdata.Program;

public class PostProgramSpecificData
    extends AdminServerInstructionBase
    implements Serializable
{
    private ProgramAdminKey progAdminKey;
    private ProgramSpecificData psData;
    /**
     * true asks for existing data to be replaced; false keeps it.
     */
    private boolean bReplaceData;

    /**
     * Constructor
     * @param progAdminKey program administration key with program information
     * embedded
     * @param psData the program-specific data
     * @param bReplaceData whether to replace existing data
     */
    public PostProgramSpecificData(ProgramAdminKey progAdminKey, ProgramSpecificData psData, boolean bReplaceData)
    {
        // Fields are stored without checks; the summary below needs all of them non-null.
        this.progAdminKey = progAdminKey;
        this.psData = psData;
        this.bReplaceData = bReplaceData;
    }

    /**
     * Get the program administration key with program information embedded
     * @return The program administration key with program information embedded
     */
    public ProgramAdminKey getProgramAdminKey()
    {
        return progAdminKey;
    }

    /**
     * Get the program
     * @return Program
     */
    public Program getProgram()
    {
        return progAdminKey.getProgram();
    }

    /**
     * Get the program-specific data
     * @return The program-specific data
     */
    public ProgramSpecificData getPsData()
    {
        return psData;
    }

    /**
     * Get whether to replace existing data
     * @return whether to replace existing data
     */
    public boolean isReplaceData()
    {
        return bReplaceData;
    }

    /**
     * Summarize itself in a string
     * @return A string rep
     */
    public String myAdminServerInstructionToString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("\tprogram =").append(progAdminKey.getProgram()).append("\n");
        // Requires psData and its check-in collection to be non-null, or this throws
        // NullPointerException.
        buf.append("\tcheckInData size =").append(psData.getCheckInData().size()).append("\n");
        // The test setup collection must also be non-null; only sizes are logged, not the
        // contents.
        buf.append("\ttestSetupData size =").append(psData.getTestSetupData().size()).append("\n");
        buf.append("\treplace data =").append(bReplaceData).append("\n");
        return buf.toString();
    }

    /**
     * Return the instruction type.
     * @return Instruction type
     */
    public int getType()
    {
        // Fixed type code for this instruction.
        return 9026;
    }

}
