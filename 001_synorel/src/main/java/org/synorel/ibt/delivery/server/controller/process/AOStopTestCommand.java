/*
 * Handles an admin-override stop of the running test. It builds a log event from the instruction,
 * records the last action, queues and persists the event log, and turns off the interrupted event.
 * When results are not being written to XML, it also sets registration status 31, writes all
 * deltas and persists the test state with 2.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.AOStopTest;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class AOStopTestCommand extends TestStateProcessCommand{
	private static final long serialVersionUID = 3525062666928896876L;

	public AOStopTestCommand(final AOStopTest instruction, final DataBundleIF dataBundle, final TestStateProcess testStateProcess) {
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() {

        final LogData logData = getTestStateProcess().createLogData(getInstruction());

        logData.setEventType("28");
        logData.setEventStatus("6");
        logData.setCompDesc("Admin override - stop test");

        final String lastAction = "AO stop test";
        // Timestamp 0 is passed here rather than the instruction's timestamp, which
        // ClientActionCommand uses.
        getTestStateProcess().setLastAction(lastAction, 0L);
        getTestStateProcess().getEventLog().addEventLogQueue(logData);
        // The queue is persisted straight after queuing, before any registration status or test
        // state change below.
        getTestStateProcess().getEventLog().persistEventLogQueueXML();
        getTestStateProcess().getCandidateManager().setSendISERInterruptedEvent(false);
        if(!getTestStateProcess().getCandidateManager().isWriteResultToXML()) {
        		getTestStateProcess().getCandidateManager().getRegistrationProcess().setStatus(31, "TestQuitByAdmin");
        		getTestStateProcess().writeAllDelta();
        		getTestStateProcess().getCandidateManager().persistTestState(2);
        }
	}

}
