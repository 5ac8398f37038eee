/*
 * Starts a candidate's session by choosing which session's data becomes current in the process
 * data. When the instruction names a session, it also loads and initializes that session's
 * delivery component and hands it to the candidate manager. It then queues a "Session started"
 * entry in the candidate manager's event log, carrying the instruction's timestamp and session
 * component ID. The response commands in this package that read getCurrentSessionData rely on a
 * current session having been set, as this command does.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.SessionStart;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcess;
import org.synorel.ibt.delivery.server.controller.candidate.ProcessData;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.controller.component.testdelivery.SessionDelivery;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionStartCommand extends TestStateProcessCommand
{
	private static final long serialVersionUID = -6885774059600827222L;

	private final static Logger Log = LoggerFactory.getLogger(SessionStartCommand.class);


	public SessionStartCommand(SessionStart instruction, DataBundleIF dataBundle,
			TestStateProcess testStateProcess) 
	{
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() 
	{
		SessionStart serverInst = (SessionStart)getInstruction();
		CandidateManagerProcess cm = getTestStateProcess().getCandidateManager();
		ProcessData processData = cm.getProcessData();

		// set the current session data for ProcessData and CompIF
		if(serverInst.getSessionId() != null)
		{
			// The named session is looked up in the package data. Its delivery class name comes
			// from that session's data via "DELIVERY", so each session can name its own delivery
			// class.
			SessionData sessionData = processData.getPackageData().getSessionData(serverInst.getSessionId());
			processData.setCurrentSessionData(sessionData);
			
			// The loaded class must be a SessionDelivery; any other class fails this cast.
			CompIF deliveryComp = (SessionDelivery) ServerUtility.loadClass(
					ServerUtility.getCompClassName(sessionData, "DELIVERY"));
			// The component is initialized with a null first argument, the candidate manager and
			// the session data before it is registered as the current delivery component.
			deliveryComp.compInitialization(null, cm, sessionData);
			cm.setCurrentDeliveryComponent((SessionDelivery) deliveryComp);	
		}
		else
		{
			// With no session ID, the package's first session becomes current, and no delivery
			// component is loaded or replaced.
			SessionData sessionData = processData.getPackageData().getFirstSessionData();
			processData.setCurrentSessionData(sessionData);
		}		
		
		LogData logData = new LogData();
		logData.setCandidateId(processData.getCandidateId());
		logData.setEventType("20");
		logData.setEventStatus("1");
		logData.setCompId(serverInst.getSessionCompId());
		logData.setTimeStamp(serverInst.getTimestamp());
		logData.setEventAction("Session started");
		logData.setCompDesc("");
		// The entry is only queued here; the termination-code and test-completed commands in this
		// package are where the queue gets persisted.
		cm.getEventLog().addEventLogQueue(logData);
	}
}
