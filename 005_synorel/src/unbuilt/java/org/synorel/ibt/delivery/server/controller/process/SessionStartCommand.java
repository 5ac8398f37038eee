package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.SessionStart;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcess;
import org.synorel.ibt.delivery.server.controller.candidate.ProcessData;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.testdelivery.SessionDelivery;
import org.synorel.ibt.delivery.server.utility.ServerUtility;

/**
 * <B>Description:</B> SessionStartCommand represents command objects used to
 * handle communication of events from the front end client to the server.
 * <p>
 * <p>
 * </P>
 */
public class SessionStartCommand extends TestStateProcessCommand
{

	private static final long serialVersionUID = -6885774059600827222L;

	/**
	 * Class constructor.
	 * 
	 * @param instruction
	 *            SessionStart
	 * @param dbif
	 *            DataBundleIF
	 * @param tsp
	 *            TestStateProcess
	 */
	public SessionStartCommand(SessionStart instruction, DataBundleIF dbif,
			TestStateProcess tsp)
	{
		super(instruction, dbif, tsp);
	}

	@Override
	protected void commandSpecificExecute()
	{
		SessionStart ss = (SessionStart) getInstruction();
		CandidateManagerProcess cmp = getTestStateProcess()
				.getCandidateManager();
		ProcessData pd = cmp.getProcessData();
		if (ss.getSessionId() != null)
		{
			// start at the session given by the instruction
			SessionData sd = pd.getPackageData().getSessionData(
					ss.getSessionId());
			pd.setCurrentSessionData(sd);

			// initialize the session delivery component
			SessionDelivery sessionComp = (SessionDelivery) ServerUtility
					.loadClass(ServerUtility.getCompClassName(sd,
							"DELIVERY"));
			sessionComp.compInitialization(null, cmp, sd);
			cmp.setCurrentDeliveryComponent(sessionComp);

		} else
		{
			// otherwise start at the first session
			pd.setCurrentSessionData(pd.getPackageData().getFirstSessionData());
		}

		// log the session start
		LogData ld = new LogData();
		ld.setCandidateId(pd.getCandidateId());
		ld.setEventType("20");
		ld.setEventStatus("1");
		ld.setCompId(ss.getSessionCompId());
		ld.setTimeStamp(ss.getTimestamp());
		ld.setEventAction("Session started");
		ld.setCompDesc("");
		cmp.getEventLog().addEventLogQueue(ld);
	}
}
