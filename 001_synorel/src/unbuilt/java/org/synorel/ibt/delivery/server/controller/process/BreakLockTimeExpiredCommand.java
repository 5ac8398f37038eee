/*
 * Handles expiry of the break lock time by ending the test the way AOStopTestCommand handles an
 * admin stop. It logs an event, records the last action with timestamp 0, persists the event log
 * and turns off the interrupted event. Outside write-result-to-XML mode, it also sets registration
 * status 51, writes all deltas and persists the test state with 2.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.BreakLockTimeExpired;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class BreakLockTimeExpiredCommand extends TestStateProcessCommand{

	private static final long serialVersionUID = -6230336482054794738L;

	public BreakLockTimeExpiredCommand(final BreakLockTimeExpired instruction, final DataBundleIF dataBundle, final TestStateProcess testStateProcess) {
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() {

		final LogData logData = getTestStateProcess().createLogData(getInstruction());
        logData.setEventType("30");
        logData.setEventStatus("6");
        logData.setCompDesc("Break lock time is expired");
        final String lastAction = "Break lock time expired";
        getTestStateProcess().setLastAction(lastAction, 0L);
        getTestStateProcess().getEventLog().addEventLogQueue(logData);
        // The queue is persisted straight after queuing, before the registration status and test
        // state changes below.
        getTestStateProcess().getEventLog().persistEventLogQueueXML();
        getTestStateProcess().getCandidateManager().setSendISERInterruptedEvent(false);
        if(!getTestStateProcess().getCandidateManager().isWriteResultToXML()) {
        	getTestStateProcess().getCandidateManager().getRegistrationProcess().setStatus(51, "Break Lock Time Expired");
        	getTestStateProcess().getCandidateManager().getTestAppointmentData();
        	getTestStateProcess().writeAllDelta();
        	getTestStateProcess().getCandidateManager().persistTestState(2);
        }
	}
}
