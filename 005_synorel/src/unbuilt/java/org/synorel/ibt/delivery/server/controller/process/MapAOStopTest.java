package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetTerminationCode;

/**
 * MapAOStopTest is Handle TestStateMap that processes StopTest.
 */
public class MapAOStopTest extends MapInstructionBase {

    private static final long serialVersionUID = 3961765671980479307L;

    public MapAOStopTest(TestStateProcess testStateProcess) {
        super(testStateProcess);
    }

    /**
     * Map instruction
     * @param instruction the instruction to be mapped
     * @return the mapped instruction
     */
    @Override
    public ServerInstruction buildMapInstruction(ServerInstruction instruction) {
        // When results go to XML the stop is replaced by termination code "6"; otherwise the
        // instruction passes through unchanged.
        if (getTestStateProcess().getCandidateManager().isWriteResultToXML()) {
            return new SetTerminationCode("6");
        }
        return instruction;
    }

}
