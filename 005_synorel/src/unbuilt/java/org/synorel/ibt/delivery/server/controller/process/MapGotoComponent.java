/*
 * Turns a GotoComponent instruction into a TestStateGoto. The goto carries the target index
 * together with the test state process's last action, its timestamp and its pending termination
 * code.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.GotoComponent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.instruction.TestStateGoto;

/**
 * MapGotoComponent is a Handle TestStateMap that processes GoToComponent.
 */
public class MapGotoComponent extends MapInstructionBase {

    private static final long serialVersionUID = 8252217383366201655L;

    public MapGotoComponent(TestStateProcess testStateProcess) {
        super(testStateProcess);
    }

    /**
     * Map instruction
     * @param instruction the instruction to be mapped
     * @return the mapped instruction
     */
    @Override
    public ServerInstruction buildMapInstruction(ServerInstruction instruction) {
        GotoComponent gotoComponent = (GotoComponent) instruction;
        TestStateGoto tsg = new TestStateGoto(gotoComponent.getIndex(),
                getTestStateProcess().getLastAction(),
                getTestStateProcess().getLastActionTimestamp(),
                getTestStateProcess().getTerminationCode());
        tsg.setTimestamp(instruction.getTimestamp());
        // The termination code is read into tsg before being cleared. It therefore travels on this
        // goto once, and the next mapped goto sees null unless the code is set again.
        getTestStateProcess().setTerminationCode(null);
        return tsg;
    }
}
