package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.PrintServerLogMessage;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PrintServerLogMessageCommand prints server log message received from a client.
 */
public class PrintServerLogMessageCommand extends TestStateProcessCommand {

    /**
     * Logger object
     */
    private final static Logger Log =
            LoggerFactory.getLogger(PrintServerLogMessageCommand.class);

    /**
     * Serializable interface version number
     */
    private static final long serialVersionUID = -139442296465838605L;

    /**
     * Constructor.
     * 
     * @param instruction PrintServerLogMessage server instruction
     * @param dataBundle CM DataBundle object
     * @param testStateProcess the TestStateProcess object
    */
    public PrintServerLogMessageCommand(
            PrintServerLogMessage instruction, DataBundleIF dataBundle,
            TestStateProcess testStateProcess) {
            
        super(instruction, dataBundle, testStateProcess);
    }
    
    /**
     * Prints the log message from a client into the server log.
     */
    @Override
    protected void commandSpecificExecute() {
        PrintServerLogMessage inst = (PrintServerLogMessage) getInstruction();

        // The client text is joined into the pattern rather than passed as an argument. Only the
        // candidate id fills the {} placeholder, and any braces in the message are read as part of
        // the pattern.
        Log.info("Log message from client (candidate id = {}): " +
            inst.getMessage(), inst.getCandidateId());
    }
}
