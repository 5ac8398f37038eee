/*
 * Maps an AOStopTest instruction: when the candidate manager writes results to XML, it is replaced
 * by a SetTerminationCode with code "6"; otherwise it passes through unchanged.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetTerminationCode;

/**
 * This class maps the client AOStopTest instruction to server SetTerminationCode instruction.
 */
public class MapAOStopTest extends MapInstructionBase {
    private static final long serialVersionUID = 3961765671980479307L;

    public MapAOStopTest(TestStateProcess testStateProcess) {
        super(testStateProcess);
    }

    @Override
    public ServerInstruction buildMapInstruction(ServerInstruction inst) {
        // The replacement carries nothing from the original instruction, so any data in inst is
        // discarded in the XML case.
        if (getTestStateProcess().getCandidateManager().isWriteResultToXML()){
        	return new SetTerminationCode("6");
        }
        else {
        	return inst;
        }
    }
}
