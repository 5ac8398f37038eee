package org.synorel.ibt.delivery.server.utility;

import java.io.File;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.delivery.server.common.beanbase.ClassBase;
import org.synorel.ibt.delivery.server.common.exception.ResultDataProcessException;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.result1.ResultDataProcessStandalone;
import org.synorel.ibt.utilities.common.paramdata.ResultProcessStatusData;
import org.synorel.ibt.utilities.common.request.ProcessResultData;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the implementation of the interface for processing result data.
 */
public class ProcessResultDataImpl extends ClassBase {

    /**
     * Static state below is shared by every instance, so the process list, history and in-process
     * status outlive any one object and are seen by all callers.
     */
    private static final Logger Log = LoggerFactory.getLogger(ProcessResultDataImpl.class);

    // create process result data list to keep track of which one is processed
    private static final Vector<File> RESULT_DATA_PROCESS_LIST = new Vector<File>();

    // process result data status history for display
    private static final ArrayList<ResultProcessStatusData> RESULT_DATA_PROCESS_HISTORY =
            new ArrayList<ResultProcessStatusData>();

    /**
     * The process status data of the result data in process.
     */
    private static ResultProcessStatusData inProcessStatusData;

    /**
     * The process status data whose processing was cancelled.
     */
    private static ResultProcessStatusData cancelledStatusData;


    /**
     * Class Constructor
     */
    public ProcessResultDataImpl() {
        // Every new instance empties the shared process list, discarding folders queued by an
        // earlier instance.
        RESULT_DATA_PROCESS_LIST.clear();
    }

    /**
     * Process message. Processes the result data list locally or on the
     * remote instance given in the message.
     */
    public void processMessage(Message message) {
        // Assumes the message is an ObjectMessage carrying a "remoteURL" string property; a
        // missing property gives null and fails on equals().
        ObjectMessage objectMessage = (ObjectMessage) message;
        try {
            String url = objectMessage.getStringProperty("remoteURL");
            // The literal "Local" selects in-process handling; any other value is used as a host
            // for the remote session.
            if (url.equals("Local")) {
                processResultDataLocal();
            } else {
                processResultDataRemote(url);
            }
        } catch (JMSException e) {
            Log.error("onMessage(): unable to get message");
        }
    }

    /**
     * This method gets called by processMessage() for processing the result
     * data list in the standalone environment. It takes result data folders
     * from the process list and processes them one by one.
     */
    private void processResultDataLocal() {
        boolean isRun = true;
        File dir = null;
        // Folders are taken from the front of the shared queue until it is empty, a fatal error
        // stops the run, or the error count reaches the abort number.
        while (isRun && !isProcessListEmpty()) {
            try {
                synchronized (RESULT_DATA_PROCESS_LIST) {
                    if (isProcessListEmpty()) {
                        break;
                    }
                    dir = removeProcessList(0);
                }
                Log.info("RESULT DATA PROCESS (Local): started processing {}",
                        dir.getName());

                // process result data
                int status =
                        ResultDataProcessStandalone.processResultData(dir, false);

                // update process status data
                if (getInProcessStatusData() != null) {
                    // Status codes returned by the standalone processor: 0 completed, 1 and 3
                    // counted as errors, 2 duplicated. Any other value changes no counter.
                    if (status == 0) {
                        getInProcessStatusData().incCompletedNumber();
                    } else if (status == 1) {
                        getInProcessStatusData().incErrorNumber();
                    } else if (status == 2) {
                        getInProcessStatusData().incDuplicatedNumber();
                    } else if (status == 3) {
                        getInProcessStatusData().incErrorNumber();
                    }
                }
                Log.info("RESULT DATA PROCESS (Local): completed processing {}",
                        dir.getName());
            } catch (ResultDataProcessException e) {
                String path = (dir == null) ? "???" : dir.getAbsolutePath();
                Log.error(
                        "{}",
                        "RESULT DATA PROCESS (ProcessResultDataBean, Local): Error to process [" + path
                                + "]", e);

                // Only exceptions whose message begins with this fatal prefix stop the whole run;
                // all other processing exceptions count as one error and the loop goes on.
                if (e.getMessage().startsWith("RESULT DATA PROCESS: Fatal Error")) {
                    Log.info("RESULT DATA PROCESS (ProcessResultDataBean, Local): Result data process is stopped",
                            e);
                    isRun = false;
                    // Status and end time are recorded here only when the cache option is "LOCAL";
                    // otherwise the status stays as it was.
                    if (ServerProperties.getCacheOption().equals("LOCAL")) {
                        // update process status data
                        addProcessStatusHistory();
                        getInProcessStatusData().setStatus("Error");
                    }
                    break;
                } else {
                    // update process status data
                    getInProcessStatusData().incErrorNumber();
                    int abortNumber =
                            Integer.parseInt(ServerProperties.getApResultprocessAbortnumber());
                    // The count is compared with ==, not >=, so reaching the abort number exactly
                    // stops the loop; the configured value must parse as an integer or parseInt
                    // throws.
                    if (getInProcessStatusData().getErrorNum() == abortNumber) {
                        break;
                    }
                }
            } catch (Throwable e) {
                String path = (dir == null) ? "???" : dir.getAbsolutePath();
                Log.error(
                        "{}",
                        "RESULT DATA PROCESS (ProcessResultDataBean, Local): Error to process [" + path
                                + "]", e);
                Log.info("RESULT DATA PROCESS (ProcessResultDataBean, Local): Result data process is stopped",
                        e);
                // Any other throwable also stops the run; the folder already removed is not put
                // back on the queue.
                isRun = false;
                if (ServerProperties.getCacheOption().equals("LOCAL")) {
                    // update process status data
                    addProcessStatusHistory();
                    getInProcessStatusData().setStatus("Error");
                }
                int abortNumber =
                        Integer.parseInt(ServerProperties.getApResultprocessAbortnumber());
                if (getInProcessStatusData().getErrorNum() == abortNumber) {
                    break;
                }
            }
        }

        // History is completed only when the run was not stopped; a break on the abort number
        // leaves isRun true and so still completes it.
        if (isRun) {
            addProcessStatusHistory();
        }

    }

    /**
     * This method gets called by processMessage() for processing the result
     * data list on a remote instance. The remote URL is provided. It takes
     * result data folders from the process list and sends them one by one to
     * the remote instance for processing.
     */
    private void processResultDataRemote(String url) {
        CFClientSession cfSession;
        boolean isRun;
        File dir = null;

        try {
            cfSession =
                    CFClientSessionFactory.createSession("http://" + url + "/ibt", false);
            isRun = true;

        } catch (Exception e) {
            Log.error(
                    "{}",
                    "RESULT DATA PROCESS (ProcessResultDataBean, " + url + "): Unable to create CF session",
                    e);
            return;
        }

        while (isRun && !isProcessListEmpty()) {
            try {
                synchronized (RESULT_DATA_PROCESS_LIST) {
                    if (isProcessListEmpty()) {
                        break;
                    }
                    dir = removeProcessList(0);
                }
                Log.info("{}", "RESULT DATA PROCESS (" + url + "): started processing " + dir.getName());
                String status =
                        (String) cfSession.sendRequest(new ProcessResultData(
                                dir.getAbsolutePath(), "Standalone"));

                // update process status data
                if (getInProcessStatusData() != null) {
                    // The remote status arrives as a string; "0", "1" and "2" match the local
                    // codes, and any other value changes no counter.
                    if (status.equals("0")) {
                        getInProcessStatusData().incCompletedNumber();
                    } else if (status.equals("1")) {
                        getInProcessStatusData().incErrorNumber();
                    } else if (status.equals("2")) {
                        getInProcessStatusData().incDuplicatedNumber();
                    }
                }
                Log.info("{}", "RESULT DATA PROCESS (" + url + "): completed processing " + dir.getName());
            } catch (CFAppException e) {
                String path = (dir == null) ? "???" : dir.getAbsolutePath();
                Log.error("{}",
                        "RESULT DATA PROCESS (ProcessResultDataBean, " + url + "): Error to process ["
                                + path + "]");

                // The remote side's exception arrives as the cause of the CFAppException; only a
                // ResultDataProcessException with the fatal prefix is handled like the local fatal
                // case.
                if (e.getCause() instanceof ResultDataProcessException) {
                    if (e.getCause().getMessage().startsWith("RESULT DATA PROCESS: Fatal Error")) {
                        Log.info("{}",
                                "RESULT DATA PROCESS (ProcessResultDataBean, " + url
                                        + "): Result data process is stopped", e);
                        isRun = false;
                        // On a fatal stop the folder is appended back to the queue so another
                        // consumer can take it; it goes to the end, not the front.
                        addProcessList(dir);
                    } else {
                        // update process status data
                        getInProcessStatusData().incErrorNumber();
                        int abortNumber =
                                Integer.parseInt(ServerProperties.getApResultprocessAbortnumber());
                        if (getInProcessStatusData().getErrorNum() == abortNumber) {
                            break;
                        }
                    }
                } else {
                    Log.info("{}",
                            "RESULT DATA PROCESS (ProcessResultDataBean, " + url
                                    + "): Result data process is stopped", e);
                    isRun = false;
                    // A CFAppException with any other cause is also treated as a stop, and the
                    // folder is requeued.
                    addProcessList(dir);
                }
            } catch (Throwable e) {
                String path = (dir == null) ? "???" : dir.getAbsolutePath();
                Log.error("RESULT DATA PROCESS (ProcessResultDataBean, {}): Error to process [{}]", url, path);
                Log
                        .info("RESULT DATA PROCESS (ProcessResultDataBean, {}): Result data process is stopped", url, e);
                isRun = false;
                // Unlike the local loop, remote failures of any other kind requeue the folder
                // instead of dropping it.
                addProcessList(dir);
            }
        }

        // Remote runs complete the history only when not stopped; a stopped remote consumer leaves
        // completion to the others.
        if (isRun) {
            addProcessStatusHistory();
        }

    }

    /**
     * Processes all result data files from a specific package ID
     * 
     * @param pkgId
     *            the package ID to process
     * @param isProcessIncomplete
     *            true if incomplete result data is to be processed
     * @return message to display to user
     */
    public String processAllResultData(String pkgId, boolean isProcessIncomplete) {
        Log.info("RESULT DATA PROCESS: start processAllResultData for package [{}]", pkgId);
        // Replaces the shared status object before any folder is counted;
        // findResultDataToProcess() and the counters in the processing loops all write into this
        // instance. It heads the history while it runs.
        inProcessStatusData = new ResultProcessStatusData(pkgId);
        RESULT_DATA_PROCESS_HISTORY.add(0, inProcessStatusData);

        // retrieve result data list; only list those data which have not been
        // processed. For each item with duplicated result data, the one to
        // process is chosen by findResultDataToProcess().

        // go through package folder to process each resultdata folder
        String dir =
                ServerProperties.getStandaloneResultDirectory() + File.separator
                        + pkgId;
        File[] dirList = new File(dir).listFiles();
        if (dirList == null) {
            // there is no result data to process
            RESULT_DATA_PROCESS_HISTORY.remove(0);
            return "There is no result data to process.";
        }

        Log.info("RESULT DATA PROCESS: getting list of result data files...");

        for (final File subdir : dirList) {
            String[] data = StringHelper.getArray(subdir.getName(), "~");
            if (data.length == 2) {
                // retrieve list of result data for the item-instance
                FilenameFilter filter = new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        String[] names = StringHelper.getArray(name, "~");
                        return (names != null && names.length >= 2 && subdir.getName().equals(names[0]
                                + "~" + names[1]));
                    }
                };

                // Lists the package folder again, keeping only entries whose first two "~" fields
                // equal this subdir's name, so every result data of the same item-instance is
                // grouped; the subdir itself always matches, so the array has at least one
                // element.
                File[] subdirList = new File(dir).listFiles(filter);
                // With several candidates, the choice and the marking of the others is delegated;
                // with one, it is queued only if it has no process, duplicate or error log yet.
                if (subdirList.length > 1) {
                    // go through all result data for this item to find the one
                    // to be processed
                    File dataToProcess =
                            findResultDataToProcess(subdirList, isProcessIncomplete);
                    if (dataToProcess != null
                            && isToProcess(dataToProcess, isProcessIncomplete)) {
                        // The total is not incremented here because findResultDataToProcess()
                        // already counted each candidate it looked at.
                        RESULT_DATA_PROCESS_LIST.add(dataToProcess);
                    }
                } else if (!isProcessed(subdirList[0])
                        && isToProcess(subdirList[0], isProcessIncomplete)) {
                    RESULT_DATA_PROCESS_LIST.add(new File(dir
                            + File.separator + subdirList[0].getName()));
                    inProcessStatusData.incTotalResultData();
                }
            }
        }

        // Truncates the queue to the configured batch size. With a batch size of 50 and 120 queued
        // folders, entries 50 to 119 are dropped and stay unmarked, so a later run picks them up
        // again. Totals counted above are not reduced.
        int toIndex = ServerProperties.getBatchsize();
        if (toIndex < RESULT_DATA_PROCESS_LIST.size()) {
        	Log.info("RESULT DATA PROCESS: batchSize entered is: " + toIndex);
        	RESULT_DATA_PROCESS_LIST.subList(toIndex, RESULT_DATA_PROCESS_LIST.size()).clear();
        }

        Log.info("RESULT DATA PROCESS: result data file list is retrieved");

        if (RESULT_DATA_PROCESS_LIST.isEmpty()) {
            Log.info("RESULT DATA PROCESS: result data file list is empty");

            // there is no result data to process
            RESULT_DATA_PROCESS_HISTORY.remove(0);

            return "There is no result data to process.";
        } else {
            Log.info("RESULT DATA PROCESS: start processing package [{}]", pkgId);

            // The local run and each remote instance are started through ServerUtility with the
            // same shared queue; every consumer takes from index 0, so each folder goes to
            // whichever consumer removes it first.
            ServerUtility.startProcessResultData("Local");

            // process result data on the connected remote instances also
            List<String> instanceList = CacheManager.getInstance().getConnectedInstanceList();
            for (String url : instanceList) {
                ServerUtility.startProcessResultData(url);
            }
            Log.info("RESULT DATA PROCESS: completed processing package [{}]", pkgId);

            return "Result data processing has started. Please do not click any "
                            + "Process button again until processing has completed. Click the Status button to "
                            + "view the processing status.";
        }
    }

    /**
     * Check whether a result data has been processed or not
     * 
     * @param subdir
     *            the result data folder
     * @return boolean
     */
    private boolean isProcessed(File subdir) {
        String[] log = subdir.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return (name.equals("process.log")
                        || name.equals("duplicate.log") || name.equals("error.log"));
            }
        });

        // Any one of process.log, duplicate.log or error.log marks the folder as handled; null
        // means the folder could not be listed and counts as not processed.
        return (log != null && log.length > 0);
    }

    /**
     * Returns true if result data is to be processed.
     * 
     * @param subdir
     *            - the result data folder
     * @param isProcessIncomplete
     *            - true: process incomplete result data (non-500 error)
     * @return boolean
     */
    private boolean isToProcess(File subdir, boolean isProcessIncomplete) {
        String status =
                ServerUtility.readTextFile(subdir.getAbsolutePath(), "status.txt");
        File uploadStatus =
                new File(subdir.getAbsolutePath(), "upload_status.xml");
        // Qualifies when status.txt starts with "500" and upload_status.xml exists. When
        // incomplete data is allowed, it also qualifies with no status file, with a "500" status
        // even without the upload file, or with a status starting "20", "31", "33" or "51".
        return (status != null && status.startsWith("500") && uploadStatus.exists())
                || (isProcessIncomplete && (status == null || status.startsWith("500")
                        || status.startsWith("20") || status.startsWith("31")
                        || status.startsWith("33") || status.startsWith("51")));
    }

    /**
     * Decide which result data should be processed. The result data processing
     * decision rules:
     * 1) if there is result data with 500 status, the ones without 500 are
     * marked as processed;
     * 2) if there are several result data with 500 status and they are
     * identical, the first one is processed and the others are marked as
     * processed; if they differ, all of them are marked as duplicated and
     * none is processed.
     * 3) if there is no result data with 500 status and incomplete result data
     * is to be processed, the one that reached the farthest is processed.
     * 
     * @param list
     *            the list of result data
     * @param isProcessIncomplete
     *            true if incomplete result data is to be processed
     * @return the result data to process, or null if there is none
     */
    public File findResultDataToProcess(File[] list, boolean isProcessIncomplete) {
        ArrayList<File> dirList = new ArrayList<File>();
        // A null list yields no candidates, and the method then returns null.
        if (list != null) {
            for (File dir : list) {
                if (!isProcessed(dir)) {
                    dirList.add(dir);
                }
            }
        }

        // separate result data with status 500 from the others
        ArrayList<File> status500Dir = new ArrayList<File>();
        int i = 0;
        // Moves qualifying folders out of dirList in place; i advances only when nothing was
        // removed, so no element is skipped after a removal.
        while (i < dirList.size()) {
            String status =
                    ServerUtility.readTextFile(dirList.get(i).getAbsolutePath(),
                            "status.txt");
            File uploadStatus =
                    new File(dirList.get(i).getAbsolutePath(), "upload_status.xml");
            if (status != null && status.startsWith("500") && uploadStatus.exists()) {
                status500Dir.add(dirList.remove(i));
                inProcessStatusData.incTotalResultData();
            } else {
                i++;
            }
        }

        // if a result data with 500 error exists, the result data without 500
        // are marked as processed
        if (status500Dir.size() != 0) {
            for (File subdir : dirList) {
                inProcessStatusData.incTotalResultData();
                File processedFile =
                        new File(subdir.getAbsolutePath() + File.separator
                                + "process.log");
                writeProcessLog(processedFile,
                        "Incomplete result data is marked as processed; there is completed result data with status 500");
                inProcessStatusData.incCompletedNumber();
            }
        }

        // only one 500 result data, it is to be processed
        if (status500Dir.size() == 1) {
            return status500Dir.get(0);
        }

        // more than one 500 result data
        else if (status500Dir.size() > 1) {
            File dir = status500Dir.get(0);
            boolean is500Error = false;
            // check whether all result data with 500 are identical
            for (i = 1; i < status500Dir.size(); i++) {
                // All 500 folders are compared with the first one; a single mismatch marks every
                // 500 folder as duplicated, including the first, and nothing is processed.
                if (!ServerUtility.compareResultData(dir, status500Dir.get(i))) {
                    is500Error = true;
                    break;
                }
            }

            if (is500Error) {
                // write duplicate.log for all result data with 500 error to be
                // skipped
                for (File subdir : status500Dir) {
                    File processedFile =
                            new File(subdir.getAbsolutePath() + File.separator
                                    + "duplicate.log");
                    writeProcessLog(processedFile,
                            "Duplicated result data (" + dir.getName()
                                    + ") with status 500 is marked as processed.");
                    inProcessStatusData.incDuplicatedNumber();
                }
                return null;
            } else {
                // write process.log for all result data with 500 error except
                // the one chose to be processed
                ArrayList<String> duplicatedText = new ArrayList<String>();
                // When all 500 folders are identical, the first is kept and the rest get a
                // process.log; the kept folder's temp.txt lists the names it stood in for.
                duplicatedText.add("Identical result data set with status 500:");
                for (i = 1; i < status500Dir.size(); i++) {
                    File processedFile =
                            new File(status500Dir.get(i).getAbsolutePath()
                                    + File.separator + "process.log");
                    writeProcessLog(processedFile,
                            "Duplicated result data (" + dir.getName()
                                    + " with status 500 is marked as processed.");
                    duplicatedText.add("  " + status500Dir.get(i).getName());
                    inProcessStatusData.incCompletedNumber();
                }
                // write rule duplicated text
                File processedFile =
                        new File(dir.getAbsolutePath() + File.separator
                                + "temp.txt");
                writeProcessLog(processedFile, duplicatedText);
                return dir;
            }
        }

        // there is no result data with 500 error, check incomplete result data
        else if (isProcessIncomplete && dirList.size() > 0) {
            File resultDir = dirList.get(0);
            inProcessStatusData.incTotalResultData();
            // obtain the first one's last item forwarded, pick the one with
            // biggest item forwarded
            int[] data = ServerUtility.getLastItemIndex(resultDir);
            if (data == null) {
                return null;
            }
            int itemIndex = data[0];
            int instIndex = data[1];
            for (i = 1; i < dirList.size(); i++) {
                inProcessStatusData.incTotalResultData();
                File dir = dirList.get(i);
                data = ServerUtility.getLastItemIndex(dir);
                if (data == null) {
                    continue;
                }
                if (data[0] > itemIndex) {
                    // write process.log for the duplicated result data to be
                    // skipped
                    File processedFile =
                            new File(resultDir.getAbsolutePath() + File.separator
                                    + "process.log");
                    writeProcessLog(processedFile,
                            "Duplicated result data (" + resultDir.getName()
                                    + ") is marked as processed");

                    itemIndex = data[0];
                    instIndex = data[1];
                    resultDir = dir;
                } else {
                    // On a full tie, the folder found earlier keeps its place and the later one is
                    // marked.
                    if (data[0] == itemIndex && data[1] > instIndex) {
                        // write process.log for the duplicated result data to
                        // be skipped
                        File processedFile =
                                new File(resultDir.getAbsolutePath() + File.separator
                                        + "process.log");
                        writeProcessLog(processedFile,
                                "Duplicated result data (" + resultDir.getName()
                                        + ") is marked as processed");

                        instIndex = data[1];
                        resultDir = dir;
                    } else {
                        // write process.log for the duplicated result data to
                        // be skipped
                        File processedFile =
                                new File(dir.getAbsolutePath() + File.separator
                                        + "process.log");
                        writeProcessLog(processedFile,
                                "Duplicated result data (" + dir.getName()
                                        + ") is marked as processed");
                    }
                }
                // Each folder after the first counts as completed, since exactly one folder is
                // marked per comparison.
                inProcessStatusData.incCompletedNumber();
            }

            // write rule duplicated text
            File processedFile =
                    new File(resultDir.getAbsolutePath() + File.separator
                            + "temp.txt");
            ArrayList<String> duplicatedText = new ArrayList<String>();
            duplicatedText.add("There are duplicated result data set:");

            for (File dir : dirList) {
                // Compared by reference; resultDir is always one of the elements of dirList.
                if (dir != resultDir) {
                    duplicatedText.add("  " + dir.getName());
                }
            }
            duplicatedText.add("Duplication decision rule: rearched further");
            writeProcessLog(processedFile, duplicatedText);
            return resultDir;
        }
        return null;
    }

    /**
     * Write process.log to result data folder
     * 
     * @param processedFile
     *            the file to be written
     * @param text
     *            the text string
     */
    private void writeProcessLog(File processedFile, String text) {
        RandomAccessFile logFile;
        try {
            // Mode "rw" writes from the start of the file without truncating, so a shorter text
            // leaves any older tail in place. Write errors are only logged, and the file is not
            // closed after a failed write.
            logFile = new RandomAccessFile(processedFile, "rw");
            Timestamp processTime = new Timestamp(System.currentTimeMillis());
            // writeBytes keeps only the low byte of each char, so text outside ISO-8859-1 is not
            // written faithfully.
            logFile.writeBytes("Result data is processed on " + processTime
                    + "\n");
            logFile.writeBytes(text);
            logFile.close();
        } catch (Exception e) {
            Log.error("RESULT DATA PROCESS: Error to write {}", processedFile.getName());
        }
    }

    /**
     * Write process.log to result data folder
     * 
     * @param processedFile
     *            the file to be written
     * @param textList
     *            string array to be written in for each entry
     */
    private void writeProcessLog(File processedFile, ArrayList<String> textList) {
        RandomAccessFile logFile;
        try {
            logFile = new RandomAccessFile(processedFile, "rw");
            for (String text : textList) {
                logFile.writeBytes(text + "\n");
            }
            logFile.close();
        } catch (Exception e) {
            Log.error("RESULT DATA PROCESS: Error to write {}", processedFile.getName());
        }
    }

    /**
     * Get the process status data.
     * 
     * @return the inProcessStatusData
     */
    public ResultProcessStatusData getInProcessStatusData() {
        return inProcessStatusData;
    }

    /**
     * Check if the displayed result data is being processed
     * 
     * @param pkgId
     *            the package ID
     * @return the result
     */
    public ResultProcessStatusData getInProcessStatusData(String pkgId) {
        // Returns the status only for the package currently held; a null package ID on the stored
        // status would throw.
        if (inProcessStatusData != null && inProcessStatusData.getPkgId().equals(pkgId)) {
            return inProcessStatusData;
        } else {
            return null;
        }

    }

    /**
     * Mark the process status data as completed unless cancelled, and clear the process list.
     */
    public void addProcessStatusHistory() {
        // Assumes a status object exists; this throws if called before processAllResultData() has
        // set one.
        if (inProcessStatusData != cancelledStatusData) {
            inProcessStatusData.setStatus("Completed");
        }
        inProcessStatusData.setEndTimestamp(new Timestamp(
                System.currentTimeMillis()));
        // Clearing the shared queue also stops any other consumer still looping, since their loops
        // end on an empty list.
        RESULT_DATA_PROCESS_LIST.clear();
    }

    /**
     * Cancel result data process
     * 
     * @return package ID if processing was canceled, otherwise null
     */
    public String cancelResultProcess() {
        // Cancel only works while folders are still queued; a folder already being processed
        // finishes, and the Cancelled status is kept when that consumer completes the history.
        if (!RESULT_DATA_PROCESS_LIST.isEmpty()) {
            // cancel the processing in progress
            inProcessStatusData.setStatus("Cancelled");
            cancelledStatusData = inProcessStatusData;
            RESULT_DATA_PROCESS_LIST.clear();
            return inProcessStatusData.getPkgId();
        }

        return null;
    }

    /**
     * Check if result data process list is empty
     * 
     * @return true if result data process list is empty
     */
    public boolean isProcessListEmpty() {
        return RESULT_DATA_PROCESS_LIST.isEmpty();
    }

    /**
     * Get a folder from result data process list
     * 
     * @param index
     *            the index of the folder
     * @return the folder removed from the list
     */
    public File removeProcessList(int index) {
        // Remove and emptiness check are separate Vector calls; the processing loops hold the
        // list's lock around both so another consumer cannot empty the list between them.
        return RESULT_DATA_PROCESS_LIST.remove(index);
    }

    /**
     * Add a folder to the result data process list for processing after the
     * processing of this folder failed.
     * 
     * @param dir
     *            the folder to be added
     */
    public void addProcessList(File dir) {
        RESULT_DATA_PROCESS_LIST.add(dir);
    }

    /**
     * Get the process status history.
     * 
     * @return the process status history
     */
    public static ArrayList<ResultProcessStatusData> getProcessStatusHistory() {
        // The live shared list is returned, not a copy, so callers' changes affect the history.
        return RESULT_DATA_PROCESS_HISTORY;
    }

    /**
     * Get the result data to be processed, storing in a list.
     * 
     * @return result data to be processed
     */
    public Vector<File> getResultDataProcessList() {
        return RESULT_DATA_PROCESS_LIST;
    }

}
