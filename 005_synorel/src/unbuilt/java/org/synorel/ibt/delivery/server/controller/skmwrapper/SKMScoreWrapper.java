/*
 * Records the SKM test events of one candidate as they arrive and, on each score request, builds a
 * new SKMJavaDriver, replays the whole recorded list into it and reads the requested scores back.
 * postSKM90Event turns each SKMData into the matching SKMTestEvent and appends it to eventList,
 * which is the only scoring state kept between calls. Test unit and session events are always
 * recorded, but form, section, table, set and item events only while isCurrentTestScore is true,
 * so setCurrentTestScore(true) must come before those events. Each score getter runs
 * createSKMDriver, then postEventsToDriver, then one driver query, and toScoreData tags the
 * results with a level number. After setDebugLog(true), events and results also go to a
 * per-candidate log file, and a failed query dumps the driver's recovery data to a second file.
 */
package org.synorel.ibt.delivery.server.controller.skmwrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

import org.synorel.ibt.delivery.common.componentdata.SKMScoreData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.skm.dbcache.SKMTestUnitComponents;
import org.synorel.skm.driver.SKMJavaDriver;
import org.synorel.skm.event.InterfaceSKMScoreResult;
import org.synorel.skm.event.SKMTestEvent;
import org.synorel.skm.event.SKMTestEventFormStart;
import org.synorel.skm.event.SKMTestEventFormStop;
import org.synorel.skm.event.SKMTestEventItem;
import org.synorel.skm.event.SKMTestEventSectionStart;
import org.synorel.skm.event.SKMTestEventSectionStop;
import org.synorel.skm.event.SKMTestEventSessionStart;
import org.synorel.skm.event.SKMTestEventSessionStop;
import org.synorel.skm.event.SKMTestEventSetStart;
import org.synorel.skm.event.SKMTestEventSetStop;
import org.synorel.skm.event.SKMTestEventTableStart;
import org.synorel.skm.event.SKMTestEventTableStop;
import org.synorel.skm.event.SKMTestEventTestUnitStart;
import org.synorel.skm.event.SKMTestEventTestUnitStop;
import org.synorel.skm.exception.SKM90Exception;
import org.synorel.skm.scoring.InterfaceSkmItemSelection;
import org.synorel.skm.tuncache.SKMTestUnitCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*******************************************************************************
 * Collects SKM test events and replays them on a fresh SKM driver to get
 * the scores:
 *  - getAllItemScores()
 *  - getItemThetaScore()
 *  - getAllSetScores()
 *  - getAllTableScores()
 *  - getAllFormScores()
 *  - getAllSectionScores()
 *  - getAllTestScores()
 ******************************************************************************/

public class SKMScoreWrapper
	implements Serializable
{
	/*
	 * Constants
	 */
	
	private static final Logger logger = LoggerFactory.getLogger(SKMScoreWrapper.class);
	
    /**
     * Codes compared with SKMData.getEventType() in postSKM90Event. Codes 1 to 4 are recorded
     * whatever isCurrentTestScore says, and 5 to 13 only when it is true. TEST_START and TEST_END
     * become form start and stop events. A code outside 1 to 13 matches no case and is dropped
     * without any error.
     */
    public static final int TEST_UNIT_START         = 1;
    public static final int TEST_UNIT_END           = 2;
    public static final int SESSION_START           = 3;
    public static final int SESSION_END             = 4;
    public static final int TEST_START              = 5;
    public static final int TEST_END                = 6;
    public static final int SECTION_START           = 7;
    public static final int SECTION_END             = 8;
    public static final int TABLE_START             = 9;
    public static final int TABLE_END               = 10;
    public static final int SET_START               = 11;
    public static final int SET_END                 = 12;
    public static final int ITEM                    = 13;
    
	private static final long serialVersionUID = -114378623039245738L;
	/**
	 * Supplies the candidate and registration ids used in file names and error messages, the
	 * package id, and the cache access used to load scoring components.
	 */
	private CandidateManagerProcessIF candidateManager;
	/**
	 * Starts false, so until setCurrentTestScore(true) is called only test unit and session events
	 * are kept.
	 */
	private boolean isCurrentTestScore;
	/**
	 * Transient, so after deserialization it is null and writeDebugLog writes nothing until
	 * setDebugLog opens a file again.
	 */
	private transient RandomAccessFile debugLogFile;
	/**
	 * Controls only whether saveRecoveryData writes a file. Unlike debugLogFile, it survives
	 * serialization.
	 */
	private boolean isDebugSKM;
	
	/**
	 * Every score call replays this whole list from the start, so the cost of one query grows with
	 * the number of events recorded so far.
	 */
	private ArrayList<SKMTestEvent> eventList = new ArrayList<SKMTestEvent>();
	
	
	/*========================================================================
	 * Public methods
	 *========================================================================*/
	
	/**
	 * Constructor
	 */
	public SKMScoreWrapper(CandidateManagerProcessIF candidateManager) 
	{
		this.candidateManager = candidateManager;
	}
	
	/**
	 * Set the debug log file
	 * @param isDebugSKM
	 */
	public void setDebugLog(boolean isDebugSKM)
	{
		// Passing false opens nothing, and it does not close or clear a log file opened by an
		// earlier call with true, so writeDebugLog keeps writing to that file.
		this.isDebugSKM = isDebugSKM;
		
		try
		{
			if (isDebugSKM)
			{
				// The log location is joined to the name by plain concatenation, so it must end
				// with a path separator. For example, candidate C1 with registration R9 gives the
				// name C1_R9_skm.log.
				File logFile = new File(ServerProperties.getSKMLogLocation() + candidateManager.getProcessData().getCandidateId() + "_" + 
						candidateManager.getProcessData().getRegistrationSystemId() + "_skm.log");
				// The old file is deleted first because RandomAccessFile in "rw" mode keeps
				// existing content and writes from offset 0, which would leave stale text past the
				// new lines.
				if (logFile.exists()) 
				{
					logFile.delete();
				}
				
				debugLogFile = new RandomAccessFile(logFile, "rw");
				// writeBytes stores one byte per char and drops the high byte, here and in
				// writeDebugLog. The file starts with a timestamp followed by a blank line.
				debugLogFile.writeBytes(ServerUtility.getSimpleDateFormat(Calendar.getInstance().getTime()) + "\n\n");
			}
		}
		catch (Exception ex)
		{
			// Any failure, including one while opening the file, is logged with the candidate id
			// and rethrown as an unchecked CandidateProcessException.
			logger.error("{}", candidateManager.getProcessData().getCandidateId() + ": SKM exception", ex);
			throw new CandidateProcessException("SKMScoreWrapper.setDebugLog()", ex);
		}
	}
	
	/**
	 * append the events
	 * @param skmData
	 */
	public void postSKM90Event(SKMData skmData)
	{
		// The raw event is logged before any filtering, so the debug log also shows events that
		// isCurrentTestScore later keeps out of eventList.
		writeDebugLog(skmData.toString());
		
		try
		{
			switch (skmData.getEventType())
			{
				case TEST_UNIT_START:
					eventList.add(new SKMTestEventTestUnitStart(skmData.getCompId()));
					break;
				case TEST_UNIT_END:
					eventList.add(new SKMTestEventTestUnitStop(skmData.getCompId()));
					break;
				case SESSION_START:
					eventList.add(new SKMTestEventSessionStart(skmData.getCompId()));
					break;
				case SESSION_END:
					eventList.add(new SKMTestEventSessionStop(skmData.getCompId()));
					break;
			}
			
			// Codes 1 to 4 also reach the second switch, but nothing there matches them, so they
			// are not added twice.
			if (!isCurrentTestScore) return;
			
			switch (skmData.getEventType())
			{
				case TEST_START:
					eventList.add(new SKMTestEventFormStart(skmData.getCompId()));
					break;
				case TEST_END:
					eventList.add(new SKMTestEventFormStop(skmData.getCompId()));
					break;
				case SECTION_START:
					// Only section start events carry the operational and pretest counts from the
					// incoming data.
					eventList.add(new SKMTestEventSectionStart(skmData.getCompId(), skmData.getTotalOperational(), skmData.getTotalPretest()));
					break;
				case SECTION_END:
					eventList.add(new SKMTestEventSectionStop(skmData.getCompId()));
					break;
				case TABLE_START:
					eventList.add(new SKMTestEventTableStart(skmData.getCompId()));
					break;
				case TABLE_END:
					eventList.add(new SKMTestEventTableStop(skmData.getCompId()));
					break;
				case SET_START:
					eventList.add(new SKMTestEventSetStart(skmData.getCompId()));
					break;
				case SET_END:
					eventList.add(new SKMTestEventSetStop(skmData.getCompId()));
					break;
				case ITEM:
					// Item events carry the edit code, the score and the chosen answer.
					eventList.add(new SKMTestEventItem(skmData.getCompId(), skmData.getItemEditCode(), skmData.getItemScore(), skmData.getItemChoice()));
					break;
			}
		}
		catch (SKM90Exception ex)
		{
			// Raised by an event constructor, so the event that failed is not appended to
			// eventList.
			logger.error("{}", candidateManager.getProcessData().getCandidateId() + ": SKM access error", ex);
			throw new CandidateProcessException("postSKM90Event(): ", ex);
		}
	}
	
	/**
	 * Returns am array of item scores from SKM subsystem
	 * @return SKMScoreData[]
	 */
	public SKMScoreData[] getAllItemScores() 
	{
		// Declared outside the try so the catch can hand it to saveRecoveryData. If
		// createSKMDriver itself fails it stays null and no recovery file is written.
		SKMJavaDriver skmProcess = null;
		
		try
		{
			// A new driver is built for every query. Replaying the recorded events in their
			// original order puts it in the same state as a driver that had received them live.
			skmProcess = createSKMDriver();
			postEventsToDriver(skmProcess);
			
			InterfaceSKMScoreResult[] result = skmProcess.getAllItemScores();
			if (result != null) 
			{
				logScoreResults(result);
				// The second argument is the level tag given to SKMScoreData: item 6, set 5, table
				// 4, section 3, form 2, test 1. An empty result array also comes back as null from
				// toScoreData.
				return (toScoreData(result, 6));
			}
			else
			{
				logger.debug("SKM returns the item score = null");
				return null;
			}
		}
		catch (Exception ex)
		{
			logger.error("{}", candidateManager.getProcessData().getCandidateId() + ": SKM item score error", ex);
			// Recovery data is written before the exception is rethrown. If that write fails,
			// saveRecoveryData throws its own CandidateProcessException, and that one propagates
			// instead of the one below.
			saveRecoveryData(skmProcess);
			throw new CandidateProcessException("getAllItemScores()", ex); 
		}
	}
	
	
	/**
	 * Returns the interim theta score of the last item
	 * @return theta score
	 */
	public double getItemThetaScore()
	{
		SKMJavaDriver skmProcess = null;
		
		try
		{
			skmProcess = createSKMDriver();
			postEventsToDriver(skmProcess);

			// The Double is unboxed on return inside the try, so a null theta would raise a
			// NullPointerException that the catch below wraps like any driver error.
			Double theta = skmProcess.getLastItemInterimThetaScore();
			
			writeDebugLog("Item theta score = " + theta);
			return theta;
		}
		catch (Exception ex)
		{
			logger.error("{}", candidateManager.getProcessData().getCandidateId() + ": SKM theta score error", ex);
			saveRecoveryData(skmProcess);
			throw new CandidateProcessException("getItemThetaScore()", ex);
		}
	}
	
	/**
	 * Returns am array of set scores from SKM subsystem
	 * @return SKMScoreData[]
	 */
	public SKMScoreData[] getAllSetScores()
	{
		SKMJavaDriver skmProcess = null;
		
		try
		{
			skmProcess = createSKMDriver();
			postEventsToDriver(skmProcess);
			
			InterfaceSKMScoreResult[] result = skmProcess.getAllSetScores();
			if (result != null)
			{
				logScoreResults(result);
				// Level tag 5, the set level.
				return (toScoreData(result, 5));
			}
			else
			{
				logger.debug("SKM returns the set score = null");
				return null;
			}
		}
		catch (Exception ex)
		{
			logger.error("{}", candidateManager.getProcessData().getCandidateId() + ": SKM set score error", ex);
			saveRecoveryData(skmProcess);
			throw new CandidateProcessException("getAllSetScores()", ex);
		}
	}
	
	/**
	 * Returns a list of table scores from SKM subsystem
	 * @return SKMScoreData[]
	 */
	public SKMScoreData[] getAllTableScores() 
	{
		SKMJavaDriver skmProcess = null;
		
		try 
		{
			skmProcess = createSKMDriver();
			postEventsToDriver(skmProcess);
			
			InterfaceSKMScoreResult[] result = skmProcess.getAllTableScores();
			if (result != null)
			{
				logScoreResults(result);
				// Level tag 4, the table level.
				return (toScoreData(result, 4));
			}
			else
			{
				logger.info("SKM returns the table score = null");
				return null;
			}
		}
		catch (Exception ex)
		{
			logger.error("{}", candidateManager.getProcessData().getCandidateId() + ": SKM table score error", ex);
			saveRecoveryData(skmProcess);
			throw new CandidateProcessException("getAllTableScores()", ex);
		}
	}
	
	
	/**
	 * Returns a list of section scores from SKM subsystem
	 * @return SKMScoreData[]
	 */
	public SKMScoreData[] getAllSectionScores() 
	{
		SKMJavaDriver skmProcess = null;
		
		try 
		{
			skmProcess = createSKMDriver();
			postEventsToDriver(skmProcess);
			
			InterfaceSKMScoreResult[] result = skmProcess.getAllSectionScores();
			if (result != null)
			{
				logScoreResults(result);
				// Level tag 3, the section level.
				return (toScoreData(result, 3));
			}
			else
			{
				logger.info("SKM returns the section score = null");
				return null;
			}
		}
		catch (Exception ex)
		{
			logger.error("{}", candidateManager.getProcessData().getCandidateId() + ": SKM section score error", ex);
			saveRecoveryData(skmProcess);
			throw new CandidateProcessException("getAllSectionScores()", ex);
		}
	} 
	
	
	/**
	 * Returns a list of form scores from SKM subsystem
	 * @return SKMScoreData[]
	 */
	public SKMScoreData[] getAllFormScores() 
	{
		SKMJavaDriver skmProcess = null;
		
		try 
		{
			skmProcess = createSKMDriver();
			postEventsToDriver(skmProcess);

			InterfaceSKMScoreResult[] result = skmProcess.getAllFormScores();
			if (result != null)
			{
				logScoreResults(result);
				// Level tag 2, the form level.
				return (toScoreData(result, 2));
			}
			else
			{
				logger.info("SKM returns the form score = null");
				return null;
			}
		}
		catch (Exception ex)
		{
			logger.error("{}", candidateManager.getProcessData().getCandidateId() + ": SKM form score error", ex);
			saveRecoveryData(skmProcess);
			throw new CandidateProcessException("getAllFormScores()", ex);
		}
	}
	
	
	/**
	 * Returns a list of test scores from SKM subsystem
	 * @return SKMScoreData[]
	 */
	public SKMScoreData[] getAllTestScores() 
	{
		SKMJavaDriver skmProcess = null;
		
		try 
		{
			skmProcess = createSKMDriver();
			postEventsToDriver(skmProcess);
			
			InterfaceSKMScoreResult[] result = skmProcess.getAllTestScores();
			if (result != null)                  
			{
				logScoreResults(result);
				// Level tag 1, the test level, the highest one.
				return (toScoreData(result, 1));
			}
			else
			{
				logger.debug("SKM returns the form score = null");
				return null;
			}
		}
		catch (Exception ex)
		{
			logger.error("{}", candidateManager.getProcessData().getCandidateId() + ": SKM test score error", ex);
			saveRecoveryData(skmProcess);
			throw new CandidateProcessException("getAllTestScores()", ex);
		}
	}
	
	
	/**
	 * Returns the item selection tree for the given event
	 * @param dataEventId
	 * @param itemCount
	 * @return InterfaceSkmItemSelection
	 */
	public InterfaceSkmItemSelection getItemSelection(String dataEventId, int itemCount) 
	{
		try 
		{
			// The driver is a local inside the try, so unlike the score getters no recovery data
			// is saved when this method fails.
			SKMJavaDriver skmProcess = createSKMDriver();
			postEventsToDriver(skmProcess);
			
			// A plain event built from the given id names the point for which the driver should
			// return the selection tree.
			SKMTestEvent event = new SKMTestEvent(dataEventId);
			InterfaceSkmItemSelection itemSelection = skmProcess.getItemSelectionTree(event, itemCount);
			
			return itemSelection;
		}
		catch (Exception ex)
		{
			logger.error("{}", candidateManager.getProcessData().getCandidateId() + ": SKM access error", ex);
			throw new CandidateProcessException("getItemSelection()", ex);
		}
	}
	
	
	/*========================================================================
	 * Private methods
	 *========================================================================*/
	

	/**
	 * Instantiate the driver process and setup the CMP cache process
	 * @throws SKM90Exception
	 * @throws RemoteException
	 */
	private SKMJavaDriver createSKMDriver() 
		throws SKM90Exception, RemoteException 
	{
		SKMTestUnitComponents testUnitComponent = null;

		Connection conn = null;
		// Read before the try, so a failure in getIbtStartParameter escapes without the database
		// fallback.
		String packageId = candidateManager.getIbtStartParameter().getPackageId();
		
		try 
		{
			// The cache is the first source. Only PackageNotLoadedException leads to the database
			// path, and any other exception propagates to the caller.
			candidateManager.getCacheAccess().ensurePackageLoaded(packageId, false);
			testUnitComponent = candidateManager.getCacheAccess().getSKMTestUnitComponent(packageId);
		} 
		catch (PackageNotLoadedException ex)
		{
			// When database loading is turned off, the original PackageNotLoadedException is
			// rethrown unchanged.
			if (ServerProperties.isLoadCMPFromDatabase())
			{
				// A connection is opened only on the fallback path, so the finally block closes it
				// only then.
				conn = ServerUtility.getSKMDBConnection();
				
				testUnitComponent = (SKMTestUnitComponents) SKMTestUnitCache.getTestUnitDatabaseCache(packageId, conn);
			}
			else throw ex;
		} 
		finally 
		{
			if (conn != null) try { conn.close(); } catch (SQLException ex)
			{
				logger.error("Error to close the SKM connection", ex);
				// A failure to close the connection fails the whole call, even though the
				// components were already read.
				throw new CandidateProcessException("SKMScoreWrapper.createSKMProcess()", ex);
			}
		}
		
		SKMJavaDriver skmProcess = new SKMJavaDriver(true);
		// Attaches the package's test unit components so the driver scores against this package's
		// data. The replay in postEventsToDriver comes after this step.
		skmProcess.setSKMTestLevelScoringDbache(testUnitComponent);
		
		logger.debug("SKMJavaDriver driver is created successfully");
		return skmProcess;
	}
	

	/**
	 * pass the collected events to driver
	 * @param skmProcess
	 * @throws SKM90Exception
	 */
	private void postEventsToDriver(SKMJavaDriver skmProcess) 
		throws SKM90Exception 
	{
		// Events are posted in the order they were recorded. The loop stops at the first one the
		// driver rejects.
		for (SKMTestEvent event: eventList)
		{
			try 
			{
				skmProcess.postEvent(event);
			} 
			catch (SKM90Exception ex)
			{
				// Logs the id and contents of the rejected event, then rethrows it unchanged so
				// the public caller's catch can save recovery data.
				logger.error("{}", "processSKMEvent(): " + event.getEventId23() + "\n" + event, ex);
				throw ex;
			}
		}
	}
		
	
	
	/*========================================================================
	 * Getters methods
	 *========================================================================*/
	
	public int getMaxItemsToDeliver()
	{
		return -1;
	}
	
	
	public double getCurrentTheta()
	{
		return -1;
	}
	
	/**
	 * Returns true if this is current test unit score
	 * @return
	 */
	public boolean isCurrentTestScore()
	{
		return isCurrentTestScore;
	}
	
	/**
	 * Sets true if this is current test unit score
	 * @param isCurrentTestScore
	 */
	public void setCurrentTestScore(boolean isCurrentTestScore)
	{
		// Has no effect on events already posted: form-level events that arrived while this was
		// false stay out of eventList.
		this.isCurrentTestScore = isCurrentTestScore;
	}

	/*========================================================================
	 * Utility / helper methods
	 *========================================================================*/
	
	/**
	 * Converts SKMDriver's score data to our format
	 * @param skmResults
	 * @param scoreType
	 * @return
	 */
	private SKMScoreData[] toScoreData(InterfaceSKMScoreResult[] skmResults, int scoreType)
	{
		// Returns null for both a null and an empty array, so callers cannot tell the two apart.
		if (skmResults == null || skmResults.length <= 0)
		{
			logger.debug("SKM scores is null or empty");
			return null;
		}
		
		SKMScoreData[] scores = new SKMScoreData[skmResults.length];
		
		for (int i = 0; i < skmResults.length; i ++)
		{
			// Builds one SKMScoreData per driver result, in the same order. The component id comes
			// from the id of the event that triggered the score.
			scores[i] = new SKMScoreData(scoreType);
			
			scores[i].setCompId(skmResults[i].getTriggerEventId23());
			scores[i].setScoreId(skmResults[i].getScoreId());
			scores[i].setScoreName(skmResults[i].getScoreName());
			scores[i].setScoreDesc(skmResults[i].getScoreDescription());
			scores[i].setScoreValue(skmResults[i].getScoreValue());
			scores[i].setScoreReportableToScreen(skmResults[i].isScoreReportableToScreen());
			scores[i].setScoreReportableToPrinter(skmResults[i].isScoreReportableToPrinter());
		}
		
		return scores;
	}
		
	
	/**
	 * Write text to debug file
	 * @param text
	 */
	private void writeDebugLog(String text)
	{
		// Null when debug logging was never turned on or after deserialization, and then nothing
		// is written.
		if (debugLogFile == null) return;
		
		try
		{
			debugLogFile.writeBytes(text + "\n");
		}
		catch (IOException ex)
		{
			// Write errors are only logged, so a failure to write the debug log never interrupts
			// scoring.
			logger.error("Error to write SKM debug log: {}", text, ex);
		}
	}
	
	
	/**
	 * Writes one line per result, numbered from 1, to the debug file only. Nothing is written when
	 * the file is not open.
	 */
	private void logScoreResults(InterfaceSKMScoreResult[] results)
	{
		if (results != null)
		{
			for (int i = 0; i < results.length; i ++)
			{
				writeDebugLog("Score result " + (i + 1) + ": " + "ID = " + results[i].getScoreId() + ", " + "Name = " + results[i].getScoreName() + 
					", " + "Description = " + results[i].getScoreDescription() + ", " + "Score = " + results[i].getScoreValue() + ", " + 
					"Event ID = " + results[i].getTriggerEventId23() + ", " + "Printable = " + results[i].isScoreReportableToPrinter() + ", " +
					"Reportable = " + results[i].isScoreReportableToScreen());
			}
		}
	}
	
	
	private void saveRecoveryData(SKMJavaDriver skmProcess)
	{
		// Needs both debug mode and a driver that was built. Without one, the method does nothing.
		if (isDebugSKM && skmProcess != null)
		{
			try
			{
				byte[] skmData = ServerUtility.convertObjectToByte(skmProcess.getSKMRecoveryData());
				
				// Same naming as the debug log but ending in _skm_recovery.ser. FileOutputStream
				// truncates the file, so each failure replaces the previous dump.
				File skmFile = new File(ServerProperties.getSKMLogLocation() + 
						candidateManager.getProcessData().getCandidateId() + "_" + 
						candidateManager.getProcessData().getRegistrationSystemId() + "_skm_recovery.ser");
				
				FileOutputStream oStream = new  FileOutputStream(skmFile);
				oStream.write(skmData);
				oStream.close();
			}
			catch (Exception ex)
			{
				logger.error("{}", candidateManager.getProcessData().getCandidateId() + ": Write SKM recovery error", ex);
				throw new CandidateProcessException("SKMScoreWrapper.saveSKMRecoveryData()", ex);
			}
		}
	}
	
	/*========================================================================
	 * Destructor
	 *========================================================================*/
	
	@Override
	protected void finalize() 
		throws Throwable 
	{
		super.finalize();
		
		// The log file is closed only here, when the object is finalized.
		if (debugLogFile != null) debugLogFile.close();
	}
}
