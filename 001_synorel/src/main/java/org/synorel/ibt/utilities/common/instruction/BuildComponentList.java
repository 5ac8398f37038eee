package org.synorel.ibt.utilities.common.instruction;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstructionBase;
import org.synorel.ibt.utilities.common.paramdata.TestBuilderData;

/**
 * Server instruction to request the component list for the selected
 * component.
 */
public class BuildComponentList extends ServerInstructionBase
{

    private static final long serialVersionUID = -7663750794167759255L;
    /** Selected component */
    private TestBuilderData.CompDataInfo selectedComp;

    /**
     * Sets member variable to supplied value.
     *
     * @param selectedComp Selected component
     */
    public BuildComponentList(TestBuilderData.CompDataInfo selectedComp)
    {
        // The reference is stored as given; null is allowed and prints as "null".
        this.selectedComp = selectedComp;
    } // BuildComponentList

    /** @return instruction type 7003 */
    @Override
    public int getType() {
        // The type code is how the receiver tells this instruction apart; 7003 must stay unique
        // among server instruction types.
        return (7003);
    } // getType

    /**
     * Returns string representation of current status.
     *
     * @return string rep
     */
    public String myServerInstructionToString()
    {
        // Indents every line of the nested toString by one tab so it nests under this instruction;
        // trim removes the trailing tab.
        return ("\tselectedComp = " + 
                (selectedComp == null ? "null" : selectedComp.toString().replaceAll("\n", "\n\t").trim()) + "\n");
    } // myServerInstructionToString

    public TestBuilderData.CompDataInfo getSelectedComp() {
        return this.selectedComp;
    }
} // BuildComponentList
