package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.RecoveryPoint;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;

/**
 * This class maps the client RecoveryPoint instruction to server instruction.
 */
public class MapRecoveryPoint extends MapInstructionBase {
    private static final long serialVersionUID = -7302080339772621146L;

    public MapRecoveryPoint(TestStateProcess testStateProcess) {
        super(testStateProcess);
    }

    @Override
    public ServerInstruction buildMapInstruction(ServerInstruction inst) {
        RecoveryPoint recoveryPointInst = (RecoveryPoint) inst;

        // Pass the current termination code (if any) on with the recovery point.
        if (recoveryPointInst.isProcess()) {
           if (getTestStateProcess().getTerminationCode() != null) {
               // The pending termination code moves onto the recovery point and is cleared, so it
               // is not sent again with a later goto.
               recoveryPointInst.setTerminationCode(getTestStateProcess().getTerminationCode());
               // Reset the termination code (since it is being used on the server)
               getTestStateProcess().setTerminationCode(null);
           }
        }
        else {
            // Recovery logging instruction - no processing needed.
            return null;
        }
        return recoveryPointInst;
    }
}
