package org.synorel.ibt.utilities.common.instruction;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstructionBase;

/**
 * Server instruction to deliver the selected package id from client to server
 */
public class TestBuilderStarted extends ServerInstructionBase
{
    private static final long serialVersionUID = 7257698350113851909L;
    /** Package id for which the Test Builder is started */
    private String packageId;

    /**
     * Sets member variables to supplied values.
     *
     * @param candidateId candidate id
     * @param packageId package id
     */
    public TestBuilderStarted(String candidateId, String packageId)
    {
        // The candidate id goes to the base instruction, not to a field here.
        setCandidateId(candidateId);
        this.packageId = packageId;
    } // TestBuilderStarted

    /**
     * Returns string representation of current status.
     *
     * @return string rep
     */
    public String myServerInstructionToString()
    {
        // Only packageId is printed; the candidate id is left to the base output.
        return ("\tpackageId = " + packageId + "\n");
    } // myServerInstructionToString

    /** @return instruction type 7001 */
    @Override
    public int getType()
    {
        // Server instruction type 7001, first in the test builder server sequence.
        return (7001);
    } // getType

    public String getPackageId() {
        return packageId;
    }
} // TestBuilderStarted
