package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;
import java.util.ArrayList;

import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.util.str.StringHelper;

public class UpdateSTNRosterSynchronous
    extends AdminServerInstructionBase
    implements Serializable
{
    /**
     * Shared with the caller: the list is neither copied here nor in the getter or setter.
     */
    private ArrayList<STNCandidate> candidates;
    private ProgramAdminKey programAdminKey;

    /**
     * Constructor.
     * 
     * @param programAdminKey
     *            Program administration key
     * @param candidates
     *            Array list of candidates that need to be updated
     */
    public UpdateSTNRosterSynchronous(ProgramAdminKey programAdminKey, ArrayList<STNCandidate> candidates)
    {
        this.programAdminKey = programAdminKey;
        // A null list is accepted; later changes to the caller's list are visible here.
        this.candidates = candidates;
    }

    /**
     * Constructor.
     * 
     * @param programAdminKey
     *            Program administration key
     * @param candidate
     *            Candidate that need to be updated
     */
    public UpdateSTNRosterSynchronous(ProgramAdminKey programAdminKey, STNCandidate candidate)
    {
        this.programAdminKey = programAdminKey;
        // Wraps a single candidate in a new one-element list; a null candidate becomes a null
        // element.
        candidates = new ArrayList<STNCandidate>();
        candidates.add(candidate);
    }

    /**
     * Get the Admin code
     * 
     */
    public String getAdminCode()
    {
        return programAdminKey.getAdminName();
    }

    /**
     * Get the program
     * 
     * @return Program
     */
    public Program getProgram()
    {
        return programAdminKey.getProgram();
    }

    /**
     * Get the program administration key
     * 
     * @return Program administration key
     */
    public ProgramAdminKey getProgramAdminKey()
    {
        return programAdminKey;
    }

    /**
     * Get the array list of candidates
     * 
     * @return The array list of candidates
     */
    public ArrayList<STNCandidate> getCandidates()
    {
        // Returns the live list, so changes made through it alter the instruction.
        return candidates;
    }
    
    /**
     * Replace the array list of candidates.
     * @param candidates The new array list of candidates
     */
    public void setCandidates(ArrayList<STNCandidate> candidates)
    {
        // Replaces the reference; the old list is not cleared.
        this.candidates = candidates;
    }

    /**
     * Summarize itself in a string.
     * 
     * @return A string rep
     */
    public String myAdminServerInstructionToString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("\tprogramAdminKey = ").append(programAdminKey).append("\n");
        // Formatting of the list is left to StringHelper.listToString.
        buf.append("\t").append(StringHelper.listToString("candidates", candidates));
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
        return 9021;
    }
}
