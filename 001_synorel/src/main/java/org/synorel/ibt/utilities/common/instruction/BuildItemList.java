package org.synorel.ibt.utilities.common.instruction;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstructionBase;

/**
 * Server instruction to request the item list.
 */
public class BuildItemList extends ServerInstructionBase
{
    /**
     * Carries no data; the type code alone identifies the request.
     */
    private static final long serialVersionUID = 6834427436414247111L;

    public BuildItemList() {
    } // BuildItemList

    /** @return instruction type 7005 */
    @Override
    public int getType()
    {
        // Server instruction type 7005; it must not collide with the other 700x codes.
        return (7005);
    } // getType

    /**
     * Returns string representation of current status.
     *
     * @return string rep
     */
    public String myServerInstructionToString()
    {
        // No fields, so there is nothing to add to the base string.
        return ("");
    } // myServerInstructionToString

} // BuildItemList
