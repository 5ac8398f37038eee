/*
 * Rewrites a GotoComponent into a TestStateGoto carrying the target index, the process's last
 * action and its timestamp, and any pending termination code. It then clears that code on the
 * process.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.GotoComponent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.instruction.TestStateGoto;

/**
 * This class maps the client GotoComponent instruction to server TestStateGoto instruction.
 */
public class MapGotoComponent extends MapInstructionBase {
    private static final long serialVersionUID = 8252217383366201655L;

    public MapGotoComponent(TestStateProcess testStateProcess) {
        super(testStateProcess);
    }

    @Override
    public ServerInstruction buildMapInstruction(ServerInstruction inst) {
        // The factory registers this mapper only for GotoComponent, so the cast holds for
        // instructions routed through it.
        GotoComponent gotoComp = (GotoComponent) inst;
        // Change to TestStateGoto and set the termination code (if applicable)
        TestStateGoto gotoInst = new TestStateGoto(gotoComp.getIndex(),
                                       getTestStateProcess().getLastAction(),
                                       getTestStateProcess().getLastActionTimestamp(),
                                       getTestStateProcess().getTerminationCode());
        // Copies the incoming instruction's timestamp onto the replacement.
        gotoInst.setTimestamp(inst.getTimestamp());
        // Reset termination code
        getTestStateProcess().setTerminationCode(null);
        // Because the code is cleared after being read, a termination code is attached to at most
        // one goto; a second goto built before a new code is set carries null.
        return gotoInst;
    }
}
