package org.synorel.ibt.utilities.common.instruction;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstructionBase;
import org.synorel.ibt.utilities.common.paramdata.TestBuilderData;

/**
 * Server instruction to deliver the selected component from client to server
 */

public class SelectedComponent extends ServerInstructionBase
{

    /**
     * Same payload shape as BuildComponentList; 7002 means a choice from the client, 7003 a
     * request to build a list.
     */
    private static final long serialVersionUID = 8447817751951552911L;
    /** Component selected for the tests */
    private TestBuilderData.CompDataInfo selectedComp;

    /**
     * Sets member variable to supplied value.
     *
     * @param selectedComp Component Selected for the Tests
     */
    public SelectedComponent(TestBuilderData.CompDataInfo selectedComp)
    {
        this.selectedComp = selectedComp;
    } // SelectedComponent

    /** @return instruction type 7002 */
    @Override
    public int getType()
    {
        // Server instruction type 7002; it must stay distinct from BuildComponentList's 7003.
        return (7002);
    } // getType

    public TestBuilderData.CompDataInfo getSelectedComp() {
        return this.selectedComp;
    }

    /**
     * Returns string representation of current status.
     *
     * @return string rep
     */
    public String myServerInstructionToString()
    {
        // A null component prints as the literal "null", not as an exception.
        return ("\tselectedComp = " +
            (selectedComp == null ? "null" :
             selectedComp.toString().replaceAll("\n", "\n\t").trim()) + "\n");
    } // myServerInstructionToString

} // SelectedComponent
