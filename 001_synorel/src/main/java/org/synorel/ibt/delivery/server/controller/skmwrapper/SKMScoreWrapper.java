/*
 * Records SKM test events for one candidate and replays them into a scoring driver to read scores
 * back. postSKM90Event turns each SKMData into a typed SKMTestEvent and appends it to eventList.
 * Each score getter builds a driver through createSKMProcess, replays the whole list through
 * processSKMEvent, and converts the driver's results into SKMScoreData tagged with a level code.
 * On failure it logs the error, may save a recovery snapshot, and rethrows it as
 * CandidateProcessException. setDebugLog must run before events are posted if the per-candidate
 * debug file is to capture them.
 */
package org.synorel.ibt.delivery.server.controller.skmwrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;

import org.synorel.ibt.delivery.common.componentdata.SKMScoreData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.skm.driver.InterfaceSKMRecovery;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances are Serializable. candidateManager, eventList and both flags travel with the object,
 * but skmDebugLog is transient. A deserialized copy therefore has no open log, and its debug
 * writes are skipped even though isDebugSKM keeps its value.
 */
public class SKMScoreWrapper implements Serializable {

    private static final Logger Log = LoggerFactory.getLogger(SKMScoreWrapper.class);

    /**
     * Event type codes that postSKM90Event matches against SKMData.getEventType(). Codes 1 to 4
     * are recorded whatever the flag says; codes 5 to 13 are recorded only while
     * isCurrentTestScore is true.
     */
    public static final int TEST_UNIT_START = 1;
    public static final int TEST_UNIT_END = 2;
    public static final int SESSION_START = 3;
    public static final int SESSION_END = 4;
    public static final int TEST_START = 5;
    public static final int TEST_END = 6;
    public static final int SECTION_START = 7;
    public static final int SECTION_END = 8;
    public static final int TABLE_START = 9;
    public static final int TABLE_END = 10;
    public static final int SET_START = 11;
    public static final int SET_END = 12;
    public static final int ITEM = 13;

    private static final long serialVersionUID = -114378623039245738L;

    private CandidateManagerProcessIF candidateManager;
    /**
     * The list only grows: no shown method removes entries. Each scoring call replays every event
     * posted so far, in posting order, into a fresh driver.
     */
    private ArrayList<SKMTestEvent> eventList = new ArrayList<SKMTestEvent>();
    /**
     * Defaults to false. Until setCurrentTestScore(true) is called, only test-unit and session
     * boundaries are kept.
     */
    private boolean isCurrentTestScore;
    /**
     * Stays null unless setDebugLog(true) succeeds. Every debug write checks it for null, so a
     * missing log is silently skipped.
     */
    private transient RandomAccessFile skmDebugLog;
    private boolean isDebugSKM;

    public SKMScoreWrapper(CandidateManagerProcessIF candidateManager) {
        this.candidateManager = candidateManager;
    }

    /**
     * Opens the debug file "<SKM log location><candidateId>_<registrationSystemId>_skm.log" when
     * the flag is true. Passing false only clears the flag and leaves skmDebugLog as it was.
     */
    public void setDebugLog(boolean isDebugSKM) {
        this.isDebugSKM = isDebugSKM;
        try {
            if (isDebugSKM) {
                File file = new File(ServerProperties.getSKMLogLocation()
                        + candidateManager.getProcessData().getCandidateId()
                        + "_"
                        + candidateManager.getProcessData()
                                .getRegistrationSystemId() + "_skm.log");

                // RandomAccessFile in "rw" mode does not truncate an existing file. Without this
                // delete, new text would overwrite the start of an old log and leave its older
                // tail behind.
                if (file.exists()) {
                    file.delete();
                }

                skmDebugLog = new RandomAccessFile(file, "rw");
                // Header line: the current time formatted by ServerUtility, followed by a blank
                // line.
                skmDebugLog.writeBytes(ServerUtility.getSimpleDateFormat(Calendar.getInstance()
                        .getTime()) + "\n\n");
            }
        } catch (Exception e) {
            Log.error("{}",
                    candidateManager.getProcessData().getCandidateId()
                            + ": SKM exception", e);
            // The method declares no throws clause, so CandidateProcessException is unchecked. Any
            // failure opening or writing the file therefore reaches the caller unwrapped by a
            // checked type.
            throw new CandidateProcessException("SKMScoreWrapper.setDebugLog()",
                    e);
        }
    }

    /**
     * Converts one SKMData into its matching event and appends it to eventList. Nothing is sent to
     * a driver here; events are only replayed later by the score getters.
     */
    public void postSKM90Event(SKMData data) {
        // The raw event is logged before any filtering, so the debug file also shows events that
        // the flag check below drops.
        writeSKMDebugLog(data.toString());
        try {
            switch (data.getEventType()) {
            case TEST_UNIT_START:// 1
                eventList.add(new SKMTestEventTestUnitStart(data.getCompId()));
                break;
            case TEST_UNIT_END:// 2
                eventList.add(new SKMTestEventTestUnitStop(data.getCompId()));
                break;
            case SESSION_START:// 3
                eventList.add(new SKMTestEventSessionStart(data.getCompId()));
                break;
            case SESSION_END:// 4
                eventList.add(new SKMTestEventSessionStop(data.getCompId()));
                break;
            }

            // When the flag is false, codes 5 to 13 (form, section, table, set and item) are
            // ignored. Codes 1 to 4 have already been handled by the switch above.
            if (!isCurrentTestScore) {
                return;
            }

            // A code outside 1 to 13 matches no case in either switch and is dropped without a log
            // entry.
            switch (data.getEventType()) {
            case TEST_START: // 5
                eventList.add(new SKMTestEventFormStart(data.getCompId()));
                break;
            case TEST_END: // 6
                eventList.add(new SKMTestEventFormStop(data.getCompId()));
                break;
            case SECTION_START: // 7
                eventList.add(new SKMTestEventSectionStart(data.getCompId(),
                        data.getTotalOperational(), data.getTotalPretest()));
                break;
            case SECTION_END: // 8
                eventList.add(new SKMTestEventSectionStop(data.getCompId()));
                break;
            case TABLE_START: // 9
                eventList.add(new SKMTestEventTableStart(data.getCompId()));
                break;
            case TABLE_END: // 10
                eventList.add(new SKMTestEventTableStop(data.getCompId()));
                break;
            case SET_START: // 11
                eventList.add(new SKMTestEventSetStart(data.getCompId()));
                break;
            case SET_END: // 12
                eventList.add(new SKMTestEventSetStop(data.getCompId()));
                break;
            case ITEM: // 13
                // A missing item score is posted as 0.0. For example, getItemScore() == null gives
                // score = 0, while a value of 1 gives 1.0.
                double score = data.getItemScore() == null ? 0 : data
                        .getItemScore().doubleValue();
                eventList.add(new SKMTestEventItem(data.getCompId(), data
                        .getItemEditCode(), score, data.getItemChoice()));
                break;
            }

        } catch (SKM90Exception e) {
            // SKM90Exception can come from the event constructors. It is logged against the
            // candidate id and wrapped, so the caller only sees CandidateProcessException.
            Log.error("{}",
                    candidateManager.getProcessData().getCandidateId()
                            + ": SKM access error", e);
            throw new CandidateProcessException("postSKM90Event(): ", e);
        }
    }

    /**
     * Item-level scores are tagged with level code 6. The full level mapping is test 1, form 2,
     * section 3, table 4, set 5, item 6.
     */
    public SKMScoreData[] getAllItemScores() {
        SKMJavaDriver skmProcess = null;
        try {
            // createSKMProcess throws before it returns, so skmProcess stays null and control goes
            // straight to the catch block. There, saveSKMRecoveryData finds no driver and does
            // nothing.
            skmProcess = createSKMProcess();
            processSKMEvent(skmProcess);

            InterfaceSKMScoreResult[] scores = skmProcess.getAllItemScores();
            if (scores != null) {
                writeSKMDebugLog(scores);
                // convertScoreData returns null for an empty array as well, so callers see null
                // both when the driver returns null and when it returns zero scores.
                return convertScoreData(scores, 6);
            } else {
                Log.debug("SKM returns the item score = null");
                return null;
            }
        } catch (Exception e) {
            Log.error("{}",
                    candidateManager.getProcessData().getCandidateId()
                            + ": SKM item score error", e);
            saveSKMRecoveryData(skmProcess);
            throw new CandidateProcessException("getAllItemScores()", e);
        }
    }

    /**
     * Replays all events, then returns the driver's last interim theta for the most recent item.
     */
    public double getItemThetaScore() {
        SKMJavaDriver skmProcess = null;
        try {
            skmProcess = createSKMProcess();
            processSKMEvent(skmProcess);

            Double scores = skmProcess.getLastItemInterimThetaScore();
            writeSKMDebugLog("Item theta score = " + scores);
            // The Double is unboxed on return. A null from the driver raises NullPointerException,
            // which the catch below wraps like any other failure.
            return scores;
        } catch (Exception e) {
            Log.error("{}",
                    candidateManager.getProcessData().getCandidateId()
                            + ": SKM theta score error", e);
            saveSKMRecoveryData(skmProcess);
            throw new CandidateProcessException("getItemThetaScore()", e);
        }
    }

    /**
     * Set-level scores, tagged with level code 5. This method follows the same replay-then-convert
     * path as getAllItemScores.
     */
    public SKMScoreData[] getAllSetScores() {
        SKMJavaDriver skmProcess = null;
        try {
            skmProcess = createSKMProcess();
            processSKMEvent(skmProcess);

            InterfaceSKMScoreResult[] scores = skmProcess.getAllSetScores();

            if (scores != null) {
                writeSKMDebugLog(scores);
                return convertScoreData(scores, 5);
            } else {
                Log.debug("SKM returns the set score = null");
                return null;
            }
        } catch (Exception e) {
            Log.error("{}",
                    candidateManager.getProcessData().getCandidateId()
                            + ": SKM set score error", e);
            saveSKMRecoveryData(skmProcess);
            throw new CandidateProcessException("getAllSetScores()", e);
        }
    }

    /**
     * Table-level scores, tagged with level code 4. A null result is logged at info level here,
     * whereas the item and set getters log it at debug level.
     */
    public SKMScoreData[] getAllTableScores() {
        SKMJavaDriver skmProcess = null;
        try {
            skmProcess = createSKMProcess();
            processSKMEvent(skmProcess);

            InterfaceSKMScoreResult[] scores = skmProcess.getAllTableScores();

            if (scores != null) {
                writeSKMDebugLog(scores);
                return convertScoreData(scores, 4);
            } else {
                Log.info("SKM returns the table score = null");
                return null;
            }
        } catch (Exception e) {
            Log.error("{}",
                    candidateManager.getProcessData().getCandidateId()
                            + ": SKM table score error", e);
            saveSKMRecoveryData(skmProcess);
            throw new CandidateProcessException("getAllTableScores()", e);
        }
    }

    /**
     * Section-level scores, tagged with level code 3.
     */
    public SKMScoreData[] getAllSectionScores() {
        SKMJavaDriver skmProcess = null;
        try {
            skmProcess = createSKMProcess();
            processSKMEvent(skmProcess);

            InterfaceSKMScoreResult[] scores = skmProcess.getAllSectionScores();

            if (scores != null) {
                writeSKMDebugLog(scores);
                return convertScoreData(scores, 3);
            } else {
                Log.info("SKM returns the section score = null");
                return null;
            }
        } catch (Exception e) {
            Log.error("{}",
                    candidateManager.getProcessData().getCandidateId()
                            + ": SKM section score error", e);
            saveSKMRecoveryData(skmProcess);
            throw new CandidateProcessException("getAllSectionScores()", e);
        }
    }

    /**
     * Form-level scores, tagged with level code 2.
     */
    public SKMScoreData[] getAllFormScores() {
        SKMJavaDriver skmProcess = null;
        try {
            skmProcess = createSKMProcess();
            processSKMEvent(skmProcess);

            InterfaceSKMScoreResult[] scores = skmProcess.getAllFormScores();

            if (scores != null) {
                writeSKMDebugLog(scores);
                return convertScoreData(scores, 2);
            } else {
                Log.info("SKM returns the form score = null");
                return null;
            }
        } catch (Exception e) {
            Log.error("{}",
                    candidateManager.getProcessData().getCandidateId()
                            + ": SKM form score error", e);
            saveSKMRecoveryData(skmProcess);
            throw new CandidateProcessException("getAllFormScores()", e);
        }
    }

    /**
     * Test-level scores, tagged with level code 1.
     */
    public SKMScoreData[] getAllTestScores() {
        SKMJavaDriver skmProcess = null;
        try {
            skmProcess = createSKMProcess();
            processSKMEvent(skmProcess);

            InterfaceSKMScoreResult[] scores = skmProcess.getAllTestScores();

            if (scores != null) {
                writeSKMDebugLog(scores);
                return convertScoreData(scores, 1);
            } else {
                Log.debug("SKM returns the form score = null");
                return null;
            }
        } catch (Exception e) {
            Log.error("{}",
                    candidateManager.getProcessData().getCandidateId()
                            + ": SKM test score error", e);
            saveSKMRecoveryData(skmProcess);
            throw new CandidateProcessException("getAllTestScores()", e);
        }
    }

    /**
     * Returns the driver's item-selection tree rooted at ctbCompId, down to treeLevel. Unlike the
     * score getters, a failure here saves no recovery data.
     */
    public InterfaceSkmItemSelection getItemSelection(String ctbCompId,
            int treeLevel) {
        try {
            SKMJavaDriver skmProcess = createSKMProcess();
            processSKMEvent(skmProcess);
            // A plain SKMTestEvent built from the component id serves only as the key that
            // identifies the tree root.
            return skmProcess.getItemSelectionTree(new SKMTestEvent(ctbCompId),
                    treeLevel);
        } catch (Exception e) {
            Log.error("{}",
                    candidateManager.getProcessData().getCandidateId()
                            + ": SKM access error", e);
            throw new CandidateProcessException("getItemSelection()", e);
        }
    }

    /**
     * SKM is no longer supported; always throws a RuntimeException.
     */
    private SKMJavaDriver createSKMProcess() throws SKM90Exception,
            RemoteException {
        throw new RuntimeException("SKM is not supported anymore");
    }

    /**
     * Post the recorded SKM events of the current test to the driver.
     * 
     * @throws SKM90Exception
     */
    private void processSKMEvent(SKMJavaDriver skmProcess)
            throws SKM90Exception {
        // Events are posted in the same order they were recorded. The first event that fails stops
        // the replay, so later events are never sent.
        for (SKMTestEvent event : eventList) {
            try {
                skmProcess.postEvent(event);
            } catch (SKM90Exception e) {
                // Logs the failing event's id and full text, then rethrows the original exception
                // so the caller's catch can save recovery data.
                Log.error("{}", "processSKMEvent(): " + event.getEventId23()
                        + "\n" + event, e);
                throw e;
            }
        }
    }

    /**
     * Always returns -1, whatever events have been recorded.
     */
    public int getMaxItemsToDeliver() {
        return -1;
    }

    /**
     * Always returns -1. It does not consult the driver or the recorded events.
     */
    public double getCurrentTheta() {
        return -1;
    }

    public boolean isCurrentTestScore() {
        return isCurrentTestScore;
    }

    public void setCurrentTestScore(boolean isCurrentTestScore) {
        this.isCurrentTestScore = isCurrentTestScore;
    }

    /**
     * Copies each driver result into an SKMScoreData of the given level, field by field. The
     * component id is taken from the result's trigger event id. Output order matches the driver's
     * order.
     */
    private SKMScoreData[] convertScoreData(InterfaceSKMScoreResult[] scores,
            int scoreType) {
        if (scores != null && scores.length > 0) {
            SKMScoreData[] scoreData = new SKMScoreData[scores.length];

            for (int i = 0; i < scores.length; i++) {
                // scoreType tags every entry of this call with the same level. For example,
                // getAllTableScores passes 4, so three table results become three SKMScoreData
                // objects, each of level 4.
                scoreData[i] = new SKMScoreData(scoreType);
                scoreData[i].setCompId(scores[i].getTriggerEventId23());
                scoreData[i].setScoreId(scores[i].getScoreId());
                scoreData[i].setScoreName(scores[i].getScoreName());
                scoreData[i].setScoreDesc(scores[i].getScoreDescription());
                scoreData[i].setScoreValue(scores[i].getScoreValue());
                scoreData[i].setScoreReportableToScreen(scores[i]
                        .isScoreReportableToScreen());
                scoreData[i].setScoreReportableToPrinter(scores[i]
                        .isScoreReportableToPrinter());
            }

            return scoreData;
        } else {
            Log.debug("SKM scores is null or empty");
            return null;
        }

    }

    /**
     * Appends the message plus a newline. An IOException is logged and swallowed, so debug logging
     * can never interrupt scoring.
     */
    private void writeSKMDebugLog(String msg) {
        if (skmDebugLog != null) {
            try {
                skmDebugLog.writeBytes(msg + "\n");
            } catch (IOException e) {
                Log.error("Error to write SKM debug log: {}", msg, e);
            }
        }
    }

    /**
     * Writes one line per score result, numbered from 1, with the same fields that
     * convertScoreData copies.
     */
    private void writeSKMDebugLog(InterfaceSKMScoreResult[] scores) {
        if (scores != null) {
            for (int i = 0; i < scores.length; i++) {
                writeSKMDebugLog("Score result "
                        + (i + 1)
                        + ": ID = "
                        + scores[i].getScoreId()
                        + ", Name = "
                        + scores[i].getScoreName()
                        + ", Description = "
                        + scores[i].getScoreDescription()
                        + ", Score = "
                        + scores[i].getScoreValue()
                        + ", Event ID = "
                        + scores[i].getTriggerEventId23()
                        + ", Printable = "
                        + scores[i].isScoreReportableToPrinter()
                        + ", Reportable = "
                        + scores[i].isScoreReportableToScreen());
            }
        }
    }

    /**
     * Runs only when debugging is on and a driver exists. It serializes the driver's recovery
     * snapshot to "<SKM log location><candidateId>_<registrationSystemId>_skm_recovery.ser".
     * FileOutputStream replaces any earlier snapshot for the same candidate and registration.
     */
    private void saveSKMRecoveryData(SKMJavaDriver skmProcess) {
        if (isDebugSKM && skmProcess != null) {
            try {
                InterfaceSKMRecovery skmData = skmProcess.getSKMRecoveryData();
                byte[] data = ServerUtility.convertObjectToByte(skmData);
                File file = new File(ServerProperties.getSKMLogLocation()
                        + candidateManager.getProcessData().getCandidateId()
                        + "_"
                        + candidateManager.getProcessData()
                                .getRegistrationSystemId() + "_skm_recovery.ser");
                FileOutputStream fileOut = new FileOutputStream(file);
                fileOut.write(data);
                fileOut.close();
            } catch (Exception e) {
                Log.error("{}",
                        candidateManager.getProcessData().getCandidateId()
                                + ": Write SKM recovery error", e);
                // This is called from inside the score getters' catch blocks. If saving fails,
                // this exception propagates instead of the scoring error that caused the save.
                throw new CandidateProcessException(
                        "SKMScoreWrapper.saveSKMRecoveryData()", e);
            }
        }
    }

    /**
     * Closes the debug file when the object is finalized. The log is never closed elsewhere in
     * this class.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (skmDebugLog != null) {
            skmDebugLog.close();
        }
    }
}
