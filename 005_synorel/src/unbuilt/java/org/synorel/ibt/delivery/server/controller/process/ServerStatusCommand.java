package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.server.common.instruction.ServerStatus;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * <B>Description:</B> ServerStatusCommand represents command objects used to
 * handle communication of events from the front end client to the server.
 * <p>
 * <p>
 * </P>
 */
public class ServerStatusCommand extends TestStateProcessCommand {
    private static final long serialVersionUID = 8870778447192842015L;

    /**
     * Class constructor.
     *
     * @param instruction ServerStatus
     * @param dbif        DataBundleIF
     * @param tsp         TestStateProcess
     */
    public ServerStatusCommand(ServerStatus instruction, DataBundleIF dbif,
                               TestStateProcess tsp) {
        super(instruction, dbif, tsp);

    }

    @Override
    protected void commandSpecificExecute() {
        // The status data goes onto the event log reached through the test state process, not
        // through the candidate manager.
        ServerStatus ss = (ServerStatus) getInstruction();
        getTestStateProcess().getEventLog().addEventLogQueue(ss.getData());

    }

}
