package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;

/**
 * This class maps the Instruction which requires no modifications
 */
public class MapInstructionDefault extends MapInstructionBase {
    private static final long serialVersionUID = 2885963383220930331L;

    public MapInstructionDefault(TestStateProcess testStateProcess) {
        super(testStateProcess);
    }

    @Override
    public ServerInstruction buildMapInstruction(ServerInstruction inst) {
        // Return the same instruction
        return inst;
    }
}
