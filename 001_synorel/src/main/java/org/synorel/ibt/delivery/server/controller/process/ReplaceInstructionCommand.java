package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ReplaceInstruction;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * ReplaceInstructionCommand replaces an instruction specified the item number
 * and instruction position in that item. It does *NOT* change the current
 * instruction pointer.
 */
public class ReplaceInstructionCommand extends TestStateProcessCommand {

    /**
     * Serializable interface identifier.
     */
    private static final long serialVersionUID = -879755678036225036L;

    /**
     * ReplaceInstructionCommand constructor. It calls superclass constructor.
     * 
     * @param instruction ReplaceInstruction server instruction
     * @param dataBundle data bundle
     * @param testStateProcess the TestStateProcess object
     */
    public ReplaceInstructionCommand(
            ReplaceInstruction instruction, DataBundleIF dataBundle,
            TestStateProcess testStateProcess) {

        super(instruction, dataBundle, testStateProcess);
    }

    /**
     * commandSpecificExecute replaces instruction for a specified TestState
     * item. It doesn't do sequence or data check.
     */
    @Override
    protected void commandSpecificExecute() {

        // Retrieve instruction from ReplaceInstruction server instruction
        ReplaceInstruction replaceInst = (ReplaceInstruction) getInstruction();

        // Indexes are used as given. There is no range or sequence check before the write.
        int itemIndex = replaceInst.getItemNumber();
        int instIndex = replaceInst.getInstructionPosition();
        ClientInstruction clientInst = replaceInst.getInstruction();

        // Only the item's instruction list changes. The TestState pointer does not move, and there
        // is no synchronization or end-event logging, unlike the move commands.
        getTestStateProcess().getTestState().getItem(itemIndex)
                .replaceInstruction(instIndex, clientInst);
    }
}
