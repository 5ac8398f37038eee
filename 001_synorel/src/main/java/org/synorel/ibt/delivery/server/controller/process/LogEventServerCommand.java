/*
 * Handles a server-side log event by appending the log data it carries to the test state process's
 * event log queue; nothing else changes.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.server.common.instruction.LogEventServer;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * Class (command) used to process a server log event instruction.
 */
public class LogEventServerCommand extends TestStateProcessCommand {
    private static final long serialVersionUID = 7808195792593916267L;

    public LogEventServerCommand(LogEventServer logInst, DataBundleIF dataBundle, TestStateProcess testStateProcess) {
        super (logInst, dataBundle, testStateProcess);
    }

    @Override
    protected void commandSpecificExecute() {
        LogEventServer logServerInst = (LogEventServer) getInstruction();
        // Unlike LogEventCommand, this path is not gated on isWriteResultToXML, so the data is
        // queued whenever the command executes.
        getTestStateProcess().getEventLog().addEventLogQueue(logServerInst.getData());
    }
}
