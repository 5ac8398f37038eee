/*
 * Collects event records for one candidate and flushes them in batches. The add methods queue a
 * LogData only when the candidate manager writes results to XML. persistEventLogQueueXML hands the
 * batch to the result writer, while dumpXmlEventsForException skips that step. Both may also
 * append the batch to a text file named candidateId-registrationSystemId-events.txt, and both then
 * clear the queue. The delta and sequence counters are static, so all instances in the JVM share
 * one numbering until resetDumpFileCounter zeroes it.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventLogProcess implements Serializable {
	private static final Logger Log = LoggerFactory.getLogger(EventLogProcess.class);
	private static final long serialVersionUID = 6943689892892792491L;
	private CandidateManagerProcessIF candidateManager;
	private IbtStartParameters ibtParam;
	/**
	 * Pending events in arrival order; the list is emptied after each flush.
	 */
	private ArrayList<LogData> eventLogQueue = new ArrayList<LogData>();
	private String eventLogFile = null;
	/**
	 * Static, so this is shared by every instance rather than kept per candidate.
	 */
	private static int deltaCount = 0;
	private static int eventSequenceNumber = 0;
	private List<DeltaRow> deltaEventLogList = new ArrayList<DeltaRow>();

	/**
	 * The row keeps its own copy of the given list, so later changes to the caller's list leave
	 * the row unchanged; the LogData objects themselves are shared.
	 */
	public class DeltaRow {
		List<LogData> listEventData = new ArrayList<LogData>();

		DeltaRow(List<LogData> listEvent) {
			for (LogData logData : listEvent) {
				listEventData.add(logData);
			}
		}
	}

	public void resetDumpFileCounter() {
		deltaCount = 0;
		eventSequenceNumber = 0;
	}

	public void addDeltaEventLogRow(List<LogData> listLogData) {
		DeltaRow deltaRow = new DeltaRow(listLogData);
		deltaEventLogList.add(deltaRow);
	}

	public void printDeltaEventLogList() {
		ProcessData processData = candidateManager.getProcessData();
		String dumpFileName = processData.getCandidateId() + "-" + processData.getRegistrationSystemId() + "-events.txt";
		for (DeltaRow row : deltaEventLogList) {
		}
	}

	/**
	 * Appends text to the named file, creating the file first if it is absent; a relative name
	 * resolves against the working directory. IOExceptions are printed and not rethrown, so
	 * callers are not told when a write fails.
	 */
	public void appendToEventfile(String eventLog, String fileName) {

		BufferedWriter bw = null;
		FileWriter fw = null;

		try {

			String data = eventLog;
			File file = new File(fileName);

			// if file doesnt exists, then create it
			if (!file.exists()) {
				file.createNewFile();
			}

			// true = append file
			fw = new FileWriter(file.getAbsoluteFile(), true);
			// The writer is opened in append mode, so earlier batches stay in the file.
			bw = new BufferedWriter(fw);
			bw.write(data);

			System.out.println("Done");

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the buffered writer first flushes its buffered text to the file.
				if (bw != null)
					bw.close();

				if (fw != null)
					fw.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/*
	 * Appends the given events to the candidate's event text file, one line per event
	 * prefixed with Delta[deltaCount.eventSequenceNumber].
	 */
	public void dumpEventsToFile(LogData[] logDataArray) {
		// Starting from zero counters, a batch of two events writes the header <<Delta:1>> and
		// then lines Delta[1.1] and Delta[1.2], leaving the sequence at 3. The next batch starts
		// at Delta[2.4], because the sequence is also raised once per call before the loop.
		deltaCount++;
		eventSequenceNumber ++;

		// Each line ends with CRLF, whatever the platform's line separator is.
		String fileText = "<<Delta:" + deltaCount +">>\r\n"  ;
		for (LogData logData : logDataArray ) {
			fileText += "Delta[" + deltaCount + "." + eventSequenceNumber  + "]; ";

			fileText += logData.getLogDataPrintForm();
			fileText += "\r\n";
			eventSequenceNumber++;
		}

		File dumpFile = new File(".");
		dumpFile.getAbsolutePath();
		ProcessData processData = candidateManager.getProcessData();
		String dumpFileName = processData.getCandidateId() + "-" + processData.getRegistrationSystemId() + "-events.txt";
		appendToEventfile(fileText, dumpFileName);
	}

	public EventLogProcess(CandidateManagerProcessIF candidateManager) {
		this.candidateManager = candidateManager;
		ibtParam = candidateManager.getIbtStartParameter();
		// The manager's process data must be non-null here, because its ids are read at once.
		ProcessData processData = candidateManager.getProcessData();
		eventLogFile = processData.getCandidateId() + "-" + processData.getRegistrationSystemId() + "-events.txt";
	}

	public void dumpXmlEventsForException() {
		// Nothing happens when XML output is off or the queue is empty. Otherwise the batch goes
		// only to the dump file, never to the result writer, and the queue is cleared.
		if (candidateManager.isWriteResultToXML() && !eventLogQueue.isEmpty()) {
			LogData[] logData = new LogData[eventLogQueue.size()];
			eventLogQueue.toArray(logData);
			// The debug listing runs only when assertions are enabled; logEventQueue always
			// returns true, so the assert itself never fails.
			assert (logEventQueue(logData));
			if (candidateManager instanceof CandidateManagerProcess) {
				CandidateManagerProcess cmp = (CandidateManagerProcess) candidateManager;
				// File dumping needs a CandidateManagerProcess manager, a non-serverless container
				// and the dump property; in any other case the queue is just cleared.
				if (!ServerProperties.isServerlessContainer() && ServerProperties.isDumpXMLEvents()) {
					dumpEventsToFile(logData);
				}
			}
			eventLogQueue.clear();
		}
	}

	public void persistEventLogQueueXML() {
		if (candidateManager.isWriteResultToXML() && !eventLogQueue.isEmpty()) {
			LogData[] logData = new LogData[eventLogQueue.size()];
			eventLogQueue.toArray(logData);
			assert (logEventQueue(logData));
			// The result writer receives the batch before the optional file dump and before the
			// queue is cleared.
			candidateManager.getResultWriter().writeEventLog(logData);
			if (candidateManager instanceof CandidateManagerProcess) {
				if (!ServerProperties.isServerlessContainer() && ServerProperties.isDumpXMLEvents()) {
					dumpEventsToFile(logData);
				}
			}
			eventLogQueue.clear();
		}
	}

	private boolean logEventQueue(LogData[] logDataList) {
		for (LogData l : logDataList) {
			Log.debug("{}", l.getLogDataPrintForm());
		}
		return true;
	}

	public void addEventLogQueue(LogData logData) {
		if (candidateManager.isWriteResultToXML() && (logData != null)) {
			eventLogQueue.add(logData);
		}
	}
	
	/**
	 * Gives the new event the timestamp of the last queued one, overwriting its own; with an empty
	 * queue it keeps its own timestamp. The passed object is modified in place.
	 */
	public void addEventLogQueueUntimestamp(LogData logData) {
		if (candidateManager.isWriteResultToXML() && (logData != null)) {
			if (eventLogQueue.size() > 0) {
				LogData data = eventLogQueue.get(eventLogQueue.size() - 1);
				logData.setTimeStamp(data.getTimeStamp());
			}
			eventLogQueue.add(logData);
		}
	}

	public void addEventLog(String status, String text) {
		if (candidateManager.isWriteResultToXML()) {
			LogData data = new LogData();
			data.setCandidateId(ibtParam.getCandidateId());
			
			// Fixed event type code; the time is read from the clock at the call.
			data.setEventType("97");
			data.setEventStatus(status);
			data.setTimeStamp(Calendar.getInstance().getTimeInMillis());
			data.setCompDesc(text);
			
			eventLogQueue.add(data);
		}
	}
	
	public void addEventLog(CompBlockData blockedData, String parentCompId) {
		if (candidateManager.isWriteResultToXML()) {
			LogData data = new LogData();
			data.setCandidateId(ibtParam.getCandidateId());
			data.setCompId(blockedData.getCompId());
			data.setParentCompId(parentCompId);
			data.setEventType("11");
			data.setEventStatus(blockedData.getBlockTypeLog());
			// The description is the block description, start date and end date, with the end date
			// written as the text NULL when none is set.
			if (blockedData.getEndDate() != null)
				data.setCompDesc(CompBlockData.getBlockDesc(blockedData.getBlockType()) +
						"; Start date = " + ServerUtility.getSimpleDateFormat(blockedData.getStartDate()) +
						"; End date = " + ServerUtility.getSimpleDateFormat(blockedData.getEndDate()));
			else	// no end date
				data.setCompDesc(CompBlockData.getBlockDesc(blockedData.getBlockType()) +
						"; Start date = " + ServerUtility.getSimpleDateFormat(blockedData.getStartDate()) + 
						"; End date = NULL");
			eventLogQueue.add(data);
		}
	}

	public void addEventLog(CompDataBase compData, long timeStamp, String status, String eventAction) {
		if (candidateManager.isWriteResultToXML()) {
			LogData data = new LogData();
			// The type code and label are chosen by runtime class, checked in this order; any
			// other subclass returns with nothing queued.
			if (compData instanceof PackageData) {
				data.setEventType("19");
				data.setCompDesc("Package Component");
			} else if (compData instanceof SessionData) {
				data.setEventType("20");
				data.setCompDesc("Session Component");
			} else if (compData instanceof TestData) {
				data.setEventType("21");
				data.setCompDesc("Test Component");
			} else if (compData instanceof SectionData) {
				data.setEventType("22");
				data.setCompDesc("Section Component");
			} else if (compData instanceof ItemSetData) {
				data.setEventType("23");
				data.setCompDesc("Item Set Component");
			} else if (compData instanceof ItemSetLeaderData) {
				data.setEventType("18");
				data.setCompDesc("Set Leader Component");
			} else
				return;
			data.setCandidateId(ibtParam.getCandidateId());
			data.setCompId(compData.getCompId());
			data.setParentCompId(compData.getParentCompId());

			data.setTimeStamp(timeStamp);
			data.setEventStatus(status);

			data.setEventAction(eventAction);
				// Time text is appended only for package, session, test and section components
				// with a nonzero timestamp. Item set and set leader entries never get it, though
				// the raw timestamp is still stored.
				if ((timeStamp != 0) && ((compData instanceof PackageData) ||
                        (compData instanceof SessionData) ||
						(compData instanceof TestData) ||
						(compData instanceof SectionData))) {
					data.setCompDesc(data.getCompDesc() +
							"; Time = " + ServerUtility.formatTimestamp(timeStamp, ibtParam.getTimeZone(), ibtParam.getLocale()));
			}

			eventLogQueue.add(data);
		}
	}
}
