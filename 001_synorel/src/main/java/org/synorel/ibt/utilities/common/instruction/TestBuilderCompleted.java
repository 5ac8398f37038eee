package org.synorel.ibt.utilities.common.instruction;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstructionBase;

/**
 * Client instruction that notifies the test builder has completed.
 */
public class TestBuilderCompleted extends ClientInstructionBase
{

    /**
     * Signals only through its type; it carries no data.
     */
    private static final long serialVersionUID = 2266539930749436613L;

    /** Sets no member variable */
    public TestBuilderCompleted() {
    } // TestBuilderCompleted

    /** @return instruction type 6003 */
    @Override
    public int getType()
    {
        // Client instruction type 6003.
        return (6003);
    } // getType

    /**
     * Returns string representation of current status.
     *
     * @return string rep
     */
    public String myToString()
    {
        // Nothing to print beyond what the base class prints.
        return ("");
    } // myToString
} // TestBuilderCompleted
