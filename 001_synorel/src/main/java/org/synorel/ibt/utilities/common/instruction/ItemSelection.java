package org.synorel.ibt.utilities.common.instruction;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstructionBase;
import org.synorel.ibt.utilities.common.paramdata.TestBuilderData;

/**
 * Server instruction to deliver the selected item from client to server
 */
public class ItemSelection extends ServerInstructionBase
{

    private static final long serialVersionUID = -8319027103610071113L;
    /** Item selected for the tests */
    private TestBuilderData.CompDataInfo selectedItem;

    /**
     * Sets member variable to supplied value.
     *
     * @param selectedItem Item Selected for the Tests
     */
    public ItemSelection(TestBuilderData.CompDataInfo selectedItem)
    {
        this.selectedItem = selectedItem;
    } // ItemSelection

    /** @return instruction type 7004 */
    @Override
    public int getType()
    {
        // Server instruction type 7004, the item counterpart of SelectedComponent's 7002.
        return (7004);
    } // getType

    public TestBuilderData.CompDataInfo getSelectedItem() {
        return this.selectedItem;
    }
    /**
     * Returns string representation of current status.
     *
     * @return string rep
     */
    public String myServerInstructionToString()
    {
        // Null-safe; a multi-line nested toString is indented one tab per line.
        return ("\tselectedItem = " +
            (selectedItem == null ? "null" :
             selectedItem.toString().replaceAll("\n", "\n\t").trim()) + "\n");
    } // myServerInstructionToString

} // ItemSelection
