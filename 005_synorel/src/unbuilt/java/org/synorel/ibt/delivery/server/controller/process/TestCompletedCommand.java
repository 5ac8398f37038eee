/*
 * Handles a TestCompleted instruction by queuing it on the TestStateProcess and then flushing:
 * queued deltas are written when results do not go to XML, and the event log queue is persisted in
 * every case.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.TestCompleted;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * Command object for TestCompleted
 */
public class TestCompletedCommand extends TestStateProcessCommand {

    private static final long serialVersionUID = 6847518275780560400L;


    /**
     * Constructor
     * @param inst
     * @param dbif
     * @param testStateProcess
     */
    public TestCompletedCommand(TestCompleted inst, DataBundleIF dbif, TestStateProcess testStateProcess) {
        super(inst, dbif, testStateProcess);
    }
    
    
	/**
	 * @see org.synorel.ibt.delivery.server.controller.process.TestStateProcessCommand#commandSpecificExecute()
	 */
    @Override
    protected void commandSpecificExecute() {
        // Queuing first updates the last instruction timestamp and puts the TestCompleted
        // instruction itself among the deltas written next.
        getTestStateProcess().addInstructionToQueue(getInstruction());
            
        if (!getTestStateProcess().getCandidateManager().isWriteResultToXML()) {
            getTestStateProcess().writeAllDelta();
        }
        getTestStateProcess().getEventLog().persistEventLogQueueXML();        
    }    
}
