/*
 * Filters SetTerminationCode instructions so that only code "5" reaches the test state process
 * unchanged; every other code, and any instruction of another type, maps to null.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetTerminationCode;

/**
 * This class maps client instruction SetTerminationCode to server instruction (SetTerminationCode)
 */
public class MapSetTerminationCode extends MapInstructionBase {

    public MapSetTerminationCode(TestStateProcess testStateProcess) {
        super(testStateProcess);
    }

    @Override
    public ServerInstruction buildMapInstruction(ServerInstruction inst) {
        // The factory registers this mapper only for SetTerminationCode, so this type check acts
        // as a guard rather than a routing step.
        if (inst instanceof SetTerminationCode) {
            SetTerminationCode setTermInst = (SetTerminationCode) inst;
            // Exact string equality: values such as " 5" or "05" are dropped.
            if (setTermInst.getCode().equals("5")) {
               return inst;
            }
        }
        return null;
    }

}
