/*
 * Handles a demographic response by queueing an event log entry for the appointment's candidate,
 * stamped with the instruction's timestamp. When results are written to XML, it also passes the
 * same instruction to the XML generation singleton. The response itself is not stored in the test
 * state or the session results here.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetDemographicResponse;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.controller.candidate.XMLGenerationProcessInstructions;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetDemographicResponseCommand extends TestStateProcessCommand 
{
	private final static Logger Log = LoggerFactory.getLogger(SetDemographicResponseCommand.class);

	private static final long serialVersionUID = -8854030815918141873L;
	

	public SetDemographicResponseCommand(SetDemographicResponse instruction,
			DataBundleIF dataBundle, TestStateProcess testStateProcess) 
	{
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() 
	{
		// The candidate ID comes from the test appointment data, not from the process data that
		// other commands in this package use.
		TestAppointmentData appData = getTestStateProcess().getCandidateManager().getTestAppointmentData();
		
		LogData logData = new LogData();
		// No component ID is set on this entry, unlike the session-start and item-response
		// entries.
		logData.setEventType("97");
		logData.setEventStatus("6");
		logData.setCandidateId(appData.getCandidateId());
		logData.setTimeStamp(getInstruction().getTimestamp());
		logData.setEventAction("Demographic Response");
		logData.setCompDesc("Candidate submitted the demographic response");
		getTestStateProcess().getCandidateManager().getEventLog().addEventLogQueue(logData);
		
		
		if (getTestStateProcess().getCandidateManager().isWriteResultToXML())
		{
			// The raw instruction is forwarded only in XML-result mode; otherwise the queued log
			// entry is the command's only effect.
			XMLGenerationProcessInstructions.getInstance().addServerInstruction(getInstruction());
		}
	}
}
