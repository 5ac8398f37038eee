package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetLeaderData;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.common.paramdata.CompBlockData;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The process data for maintaining event log data. Event log data queue is maintained.
 * 
 */
public class EventLogProcess implements Serializable {

	private static final Logger logger = LoggerFactory.getLogger(EventLogProcess.class);

	private static final long serialVersionUID = 6943689892892792491L;

	private CandidateManagerProcessIF candidateManager;

	private IbtStartParameters ibtParam;

	/**
	 * Event log queue to be written to result file at each checkpoint.
	 */
	private ArrayList<LogData> eventLogQueue = new ArrayList<LogData>();

	/**
	 * @param candidateManager
	 *            the candidate manager providing the start parameters and result writer.
	 */
	public EventLogProcess(CandidateManagerProcessIF candidateManager) {
		this.candidateManager = candidateManager;
		this.ibtParam = candidateManager.getIbtStartParameter();
	}

	/**
	 * Persist the event log queued in this object. Event logs will be written to result file at each checkpoint.
	 */
	public void persistEventLogQueueXML() {
		// Any queued event log records are written to result file and the queue is cleared.
		if (candidateManager.isWriteResultToXML() && !eventLogQueue.isEmpty()) {
			LogData[] logData = new LogData[eventLogQueue.size()];
			eventLogQueue.toArray(logData);
			// The debug dump sits inside assert, so it only runs when assertions are enabled;
			// logEventData returns true so the assert never fails.
			assert logEventData(logData);
			// The queue is cleared only after the write returns. If the writer throws, the records
			// stay queued and are written again at the next checkpoint.
			candidateManager.getResultWriter().writeEventLog(logData);
			eventLogQueue.clear();
		}
	}

	/**
	 * Log the event data.
	 * 
	 * @param logData
	 *            the array of the event log data to be logged.
	 * @return always true; need booleans to support assert.
	 */
	private boolean logEventData(LogData[] logData) {
		for (LogData data : logData) {
			logger.debug("{}", data.getLogDataPrintForm());
		}
		return true;
	}

	/**
	 * Add a single event log data to the event log queue.
	 * 
	 * @param logData
	 *            the event log record.
	 */
	public void addEventLogQueue(LogData logData) {
		// When results are not written to XML nothing is queued, so the queue never grows. Null
		// records are dropped.
		if (candidateManager.isWriteResultToXML() && logData != null) {
			eventLogQueue.add(logData);
		}
	}

	/**
	 * Add event log data without a time stamp of its own. If the queue is not empty, the time stamp of the last queued
	 * event log record is assigned to the given record.
	 * 
	 * @param logData
	 *            the event log data.
	 */
	public void addEventLogQueueUntimestamp(LogData logData) {
		if (candidateManager.isWriteResultToXML() && logData != null) {
			// A record added to an empty queue keeps whatever time stamp it already carries.
			// Otherwise it copies the last queued record's stamp so it sorts beside that event;
			// for example, if the last record is stamped 1000, the new record is also stamped
			// 1000.
			if (eventLogQueue.size() > 0)
				logData.setTimeStamp(eventLogQueue.get(eventLogQueue.size() - 1).getTimeStamp());
			eventLogQueue.add(logData);
		}
	}

	/**
	 * Construct an event log data with the current time stamp.
	 * 
	 * @param eventStatus
	 *            the status of the event.
	 * @param compDesc
	 *            component description.
	 */
	public void addEventLog(String eventStatus, String compDesc) {
		if (candidateManager.isWriteResultToXML()) {
			LogData logData = new LogData();
			logData.setCandidateId(ibtParam.getCandidateId());
			logData.setEventType("97");
			logData.setEventStatus(eventStatus);
			logData.setTimeStamp(Calendar.getInstance().getTimeInMillis());
			logData.setCompDesc(compDesc);
			eventLogQueue.add(logData);
		}
	}

	/**
	 * Generate the event log for a delivery block. It will indicate the status code of the delivery block along with
	 * its start and end dates.
	 */
	public void addEventLog(CompBlockData blockData, String parentCompId) {

		if (candidateManager.isWriteResultToXML()) {

			LogData logData = new LogData();
			logData.setCandidateId(ibtParam.getCandidateId());
			logData.setCompId(blockData.getCompId());
			logData.setParentCompId(parentCompId);
			logData.setEventType("11");
			logData.setEventStatus(blockData.getBlockTypeLog());

			// An open block with no end date is still logged; its description gets the literal
			// text "End date = NULL" in place of a formatted date.
			if (blockData.getEndDate() != null) {
				logData.setCompDesc(CompBlockData.getBlockDesc(blockData.getBlockType()) + "; Start date = "
						+ ServerUtility.getSimpleDateFormat(blockData.getStartDate()) + "; End date = "
						+ ServerUtility.getSimpleDateFormat(blockData.getEndDate()));
			} else {
				logData.setCompDesc(CompBlockData.getBlockDesc(blockData.getBlockType()) + "; Start date = "
						+ ServerUtility.getSimpleDateFormat(blockData.getStartDate()) + "; End date = NULL");
			}

			eventLogQueue.add(logData);
		}
	}

	/**
	 * Construct an event log for package, session, test, section, item set and set leader components. Other component
	 * types are ignored.
	 * 
	 * @param comp
	 *            the component data.
	 * @param timeStamp
	 *            the time stamp of the component event. For package, session, test and section a non-zero time stamp is
	 *            also appended to the component description.
	 * @param eventStatus
	 *            the status of the event.
	 * @param eventAction
	 *            the action of the event.
	 */
	public void addEventLog(CompDataBase comp, long timeStamp, String eventStatus, String eventAction) {
		if (candidateManager.isWriteResultToXML()) {
			LogData eventData = new LogData();
			// The branch order matters if any of these types extend one another, because the first
			// matching instanceof sets the event type.
			if (comp instanceof PackageData) {
				eventData.setEventType("19");
				eventData.setCompDesc("Package Component");
			} else if (comp instanceof SessionData) {
				eventData.setEventType("20");
				eventData.setCompDesc("Session Component");
			} else if (comp instanceof TestData) {
				eventData.setEventType("21");
				eventData.setCompDesc("Test Component");
			} else if (comp instanceof SectionData) {
				eventData.setEventType("22");
				eventData.setCompDesc("Section Component");
			} else if (comp instanceof ItemSetData) {
				eventData.setEventType("23");
				eventData.setCompDesc("Item Set Component");
			} else if ((Object) comp instanceof ItemSetLeaderData) {
				eventData.setEventType("18");
				eventData.setCompDesc("Set Leader Component");
			} else {
				// Any other component type returns before anything is queued, so no partial record
				// is left behind.
				return;
			}
			eventData.setCandidateId(ibtParam.getCandidateId());
			eventData.setCompId(comp.getCompId());
			eventData.setParentCompId(comp.getParentCompId());
			eventData.setTimeStamp(timeStamp);
			eventData.setEventStatus(eventStatus);
			eventData.setEventAction(eventAction);

			// Append the formatted time for package, session, test and section events.
			if (timeStamp != 0
					&& (comp instanceof PackageData || comp instanceof SessionData || comp instanceof TestData || comp instanceof SectionData)) {
				eventData.setCompDesc(eventData.getCompDesc()
						+ "; Time = "
						+ ServerUtility.formatTimestamp(timeStamp, ibtParam.getTimeZone(), ibtParam.getLocale()));
			}

			eventLogQueue.add(eventData);
		}
	}

}
