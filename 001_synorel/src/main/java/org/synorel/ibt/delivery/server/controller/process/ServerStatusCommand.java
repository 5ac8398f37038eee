package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.server.common.instruction.ServerStatus;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * Command class for the ServerStatus instruction.
 */
public class ServerStatusCommand extends TestStateProcessCommand {
    
    private static final long serialVersionUID = 8870778447192842015L;

    /**
     * ServerStatusCommand constructor.
     * 
     * @param instruction ServerStatus server instruction
     * @param dataBundle data bundle
     * @param testStateProcess the TestStateProcess object
     */
    public ServerStatusCommand(
            ServerStatus instruction, DataBundleIF dataBundle,
            TestStateProcess testStateProcess) {

        super(instruction, dataBundle, testStateProcess);
    }

    /**
     * commandSpecificExecute is to add LogData to the EventLog.
     */
    @Override
    protected void commandSpecificExecute() {
        ServerStatus serverInst = (ServerStatus) getInstruction();

        // The data carried by the instruction is queued on the event log as is; nothing from
        // TestState is added.
        getTestStateProcess().getEventLog().addEventLogQueue(serverInst.getData());
    }
}
