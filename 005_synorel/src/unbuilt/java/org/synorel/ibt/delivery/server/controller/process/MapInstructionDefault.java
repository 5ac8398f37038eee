package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;

/**
 * MapInstructionDefault is a Handle that processes instruction. Default instruction
 * is mapped to client without referring to the testStateProcess.
 */
public class MapInstructionDefault extends MapInstructionBase {

    private static final long serialVersionUID = 2885963383220930331L;

    public MapInstructionDefault(TestStateProcess testStateProcess) {
        super(testStateProcess);
    }

    /**
     * Map instruction
     * @param instruction the instruction to be mapped
     * @return the mapped instruction
     */
    @Override
    public ServerInstruction buildMapInstruction(ServerInstruction instruction) {
        // The instruction is returned as given, without reading process state.
        return instruction;
    }
}
