/*
 * Writes a message sent by a client to the server log at info level. The message is tagged with
 * the candidate ID from the same PrintServerLogMessage instruction, and no test state is changed.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.PrintServerLogMessage;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PrintServerLogMessageCommand prints log message from candidate
 */
public class PrintServerLogMessageCommand extends TestStateProcessCommand {

    private static final Logger logger = LoggerFactory.getLogger(PrintServerLogMessageCommand.class);

    private static final long serialVersionUID = -139442296465838605L;

    public PrintServerLogMessageCommand(PrintServerLogMessage instruction, DataBundleIF data, TestStateProcess testStateProcess) {
        super(instruction, data, testStateProcess);
    }

    /**
     * Executes instruction
     */
    @Override
    protected void commandSpecificExecute() {
        PrintServerLogMessage fwMessage = (PrintServerLogMessage) getInstruction();
        // SLF4J fills the {} placeholders only when info is enabled, so the message text is not
        // built otherwise.
        logger.info("Log message from client (candidate id = {}): {}", fwMessage.getCandidateId(), fwMessage.getMessage());
    }
}
