/*
 * Holds a ProgramAdminKey and a list of STNCandidate objects and reports ADD_STN_ROSTER_SYNCH
 * (9040) as its type. The inherited base supplies the station id, the timestamp and the outer
 * string form, which calls back into myAdminServerInstructionToString for the fields kept here.
 */
package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;
import java.util.ArrayList;

import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.util.str.StringHelper;

/**
 * Adds candidates to the station roster synchronously.
 */
public class AddSTNRosterSynchronous extends AdminServerInstructionBase implements Serializable
{
    private ProgramAdminKey programAdminKey;
    private ArrayList<STNCandidate> candidates;

    /**
     * Keeps the caller's list reference itself, so later changes the caller makes to that list are
     * seen through getCandidates.
     */
    public AddSTNRosterSynchronous(ProgramAdminKey programAdminKey, ArrayList<STNCandidate> candidates)
    {
        this.programAdminKey = programAdminKey;
        this.candidates = candidates;
    }

    /**
     * Wraps a single candidate in a new one-element list; a null candidate still yields a list of
     * size one holding null.
     */
    public AddSTNRosterSynchronous(ProgramAdminKey programAdminKey, STNCandidate candidate)
    {
        this.programAdminKey = programAdminKey;
        this.candidates = new ArrayList<STNCandidate>();
        candidates.add(candidate);
    }

    /**
     * Reads through programAdminKey, so this method and getProgram throw NullPointerException when
     * the key given to the constructor was null.
     */
    public String getAdminCode()
    {
        return programAdminKey.getAdminName();
    }

    public Program getProgram()
    {
        return programAdminKey.getProgram();
    }

    public ProgramAdminKey getProgramAdminKey()
    {
        return programAdminKey;
    }

    public ArrayList<STNCandidate> getCandidates()
    {
        return candidates;
    }

    public void setCandidates(ArrayList<STNCandidate> candidates)
    {
        this.candidates = candidates;
    }

    /**
     * The myAdminServerInstructionToString method returns the instruction-specific part of the string representation. This method is invoked by
     * AdminServerInstructionBase.myToString.
     * 
     * @return String
     */
    @Override
    public String myAdminServerInstructionToString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tprogramAdminKey = ").append(programAdminKey).append("\n");
        // List formatting is left to StringHelper.listToString under the label candidates.
        buffer.append("\t").append(StringHelper.listToString("candidates", candidates));
        return buffer.toString();
    }

    /**
     * The getType method returns integer type corresponding to this type of instruction.
     * 
     * @return int
     */
    public int getType()
    {
        return AdminInstructionTypes.ADD_STN_ROSTER_SYNCH;
    }

}
