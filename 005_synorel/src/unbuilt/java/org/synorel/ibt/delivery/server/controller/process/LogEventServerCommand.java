/*
 * Queues the LogData carried by a LogEventServer instruction onto the event log obtained from the
 * test state process. The cast in commandSpecificExecute relies on the constructor accepting only
 * a LogEventServer.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.server.common.instruction.LogEventServer;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * LogEventServerCommand has code for LogEventServer instruction
 *
 */
public class LogEventServerCommand extends TestStateProcessCommand {
    private static final long serialVersionUID = 7808195792593916267L;

    public LogEventServerCommand(LogEventServer logCandidate, DataBundleIF dbif, TestStateProcess process) {
        super(logCandidate, dbif, process);
    }

    /**
     * Executes instruction (add to event log queue)
     */
    @Override
    protected void commandSpecificExecute() {
        LogEventServer leServer = ((LogEventServer) getInstruction());
        getTestStateProcess().getEventLog().addEventLogQueue(leServer.getData());
    }
}
