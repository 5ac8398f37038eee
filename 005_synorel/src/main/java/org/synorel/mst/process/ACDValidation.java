/*
 * Validates an administration control definition (ACD), looked up by admin code, in three stages.
 * First, every delivery template with positive weight must exist. Second, each cell's start time
 * must fall within the admin date range, and each of its positively weighted AUGs must exist.
 * Third, delivery paths are validated per constraint and timestamp on ACDCellValidation threads.
 * This object is handed to each thread, and its synchronized counters, summary buffers keyed by
 * thread id and validated-template map hold the state they share. Progress goes to an optional
 * JTextArea, and all summary buffers are written to summary.txt in logDir on every exit from
 * validateACD.
 */
package org.synorel.mst.process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTextArea;

import org.synorel.mst.cache.AdminCacheManager;
import org.synorel.mst.cache.AdminControlDef;
import org.synorel.mst.cache.AdminControlDefCell;
import org.synorel.mst.cache.AssemblerUnitGroupWeighted;
import org.synorel.mst.cache.DeliveryBlock;
import org.synorel.mst.cache.DeliveryStep;
import org.synorel.mst.cache.DeliveryTemplateWeighted;
import org.synorel.mst.componentdata.AssemblerUnitGroupData;
import org.synorel.mst.componentdata.DeliveryTemplateData;
import org.synorel.mst.exception.AdminLoadDataException;
import org.synorel.mst.util.MSTUtilities;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigSessionManager;
import org.synorel.skm.oasys.service.fieldscoring.mst.score.MSTScoreConfigSession;
import org.synorel.skm.oasys.service.fieldscoring.mst.score.MSTScoreSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ACDValidation {
    private static final Logger Log = LoggerFactory.getLogger(ACDValidation.class);

    /**
     * Set only when a ScoreConfig is supplied; otherwise it stays null and calculateRoutingScore
     * does nothing.
     */
    private MSTScoreConfigSession scoreSession;
    private String adminCode;
    private String logDir;
    private int maxThread;
    private boolean isSuppressLog;
    private boolean isSelectSingleNonOpAU;

    private boolean isMST;
    /**
     * Number of started cell threads not yet counted down through decRunningThread; validateACD
     * compares it with maxThread to cap concurrency.
     */
    private int runningThread;
    private int totalPath;
    private boolean isError;

    /**
     * Keyed by "templateId-stepNum", for example "DT1-3", holding the possible routing score
     * values for that step.
     */
    private Map<String, ArrayList<String>> routingScoreList = Collections.synchronizedMap(new HashMap<String, ArrayList<String>>());
    /**
     * A TreeMap so buffers are written in ascending key order; key 0 is the main validation log
     * and sorts first, because Java thread ids are positive.
     */
    private Map<Long, StringBuffer> validationSummary = Collections.synchronizedMap(new TreeMap<Long, StringBuffer>());
    /**
     * Maps a template's validation id to a map from its AU weight signature to "[constraint, time]
     * pathCount".
     */
    private Map<String, HashMap<String, String>> validatedDTList = Collections.synchronizedMap(new Hashtable<String, HashMap<String, String>>());
    private JTextArea infoPanel;

    public ACDValidation(String adminCode, ScoreConfig scoreConfig,
            String logDir, int maxThread, boolean isSuppressLog,
            boolean isSelectSingleNonOpAU) throws AdminLoadDataException {
        this.adminCode = adminCode;
        this.logDir = logDir;
        this.maxThread = maxThread;
        this.isSuppressLog = isSuppressLog;
        this.isSelectSingleNonOpAU = isSelectSingleNonOpAU;
        isMST = (scoreConfig != null);
        if (isMST) {
            this.scoreSession = (MSTScoreConfigSession) ScoreConfigSessionManager
                    .getScoreConfigSession(scoreConfig);
        }
        // Key 0 must exist before any addThreadLog(0L, ...) call, since addThreadLog appends to
        // whatever get returns.
        this.validationSummary.put(0L, new StringBuffer());
    }

    public ACDValidation(String adminCode, ScoreConfig scoreConfig,
            String logDir, int maxThread, boolean isSuppressLog)
            throws AdminLoadDataException {
        this(adminCode, scoreConfig, logDir, maxThread, isSuppressLog, false);
    }

    /**
     * Every stage stops at the first failure, logs it with an error end line, writes the summary
     * and returns; only a run that passes both pre-checks reaches the threaded path stage.
     */
    public void validateACD() {
        String start = MSTUtilities.formatTimestamp(System.currentTimeMillis()) + ": validation started";
        this.addThreadLog(0L, start);
        postInfoPane(start + "\n");
        AdminControlDef acd = AdminCacheManager.getInstance().getACD(adminCode);
        List<String> constraintList = acd.getConstraint();

        // first check whether all delivery templates are in place, otherwise break out
        Log.info("Validate delivery template ......");
        postInfoPane("Validate delivery template ......\n");
        for (String constraint : constraintList) {
            List<AdminControlDefCell> acdCellList = acd.getAdminControlDefCell(constraint);
            for (AdminControlDefCell acdCell : acdCellList) {
                for (DeliveryTemplateWeighted dt : acdCell.getDeliveryTemplateWeighted()) {
                    // Templates with zero or negative weight are not required to be present.
                    if (dt.getWeight()>0 && acd.getDeliveryTemplate(dt.getDeliveryTemplateId()) == null) {
                        addThreadLog(0L, "Missing delivery template = " + dt.getDeliveryTemplateId()
                                + " in ACD cell [" + MSTUtilities.formatTimestamp(
                                        acdCell.getTimeRange().getStartTime().getTime())
                                + " / " + acdCell.getConstraint() + "]");
                        String end = MSTUtilities.formatTimestamp(System.currentTimeMillis())
                                + ": validation completed with error";
                        addThreadLog(0L, end);
                        postInfoPane( "\n" + end);
                        generateSummaryLog();
                        return;
                    }
                }
            }
        }

        // second, check whether any ACD cell time range falls within admin start/end date,
        // if yes, check the AUG presented in ACD is available in testing data
        Log.info("Validate ACD date range, AUG ......");
        postInfoPane("Validate ACD date range, AUG ......\n");
        for (String constraint : constraintList) {
            List<AdminControlDefCell> acdCellList = acd.getAdminControlDefCell(constraint);
            for (AdminControlDefCell acdCell : acdCellList) {
                // The range is half-open: a cell starting exactly at the admin end date is
                // rejected, one starting exactly at the start date is accepted.
                if (acdCell.getTimeRange().getStartTime().getTime() < acd.getStartDate()
                        || acdCell.getTimeRange().getStartTime().getTime() >= acd.getEndDate()) {
                    addThreadLog(0L, "ACD date is out of range - relative date = "
                            + acdCell.getTimeRange().getStartTime() + "; admin start = "
                            + new java.sql.Timestamp(acd.getStartDate()) + "; admin end = "
                            + new java.sql.Timestamp(acd.getEndDate()));
                    String end = MSTUtilities.formatTimestamp(System.currentTimeMillis())
                            + ": validation completed with error";
                    addThreadLog(0L, end);
                    postInfoPane( "\n" + end);
                    generateSummaryLog();
                    return;
                } else {
                        // validate AUG
                        for (AssemblerUnitGroupWeighted aug : acdCell.getAssemblerUnitGroupWeighted()) {
                            // As with templates, only AUGs with positive weight must be present in
                            // the test data.
                            if (aug.getWeight()>0 && acd.getAssemblerUnitGroup(aug.getAUGId()) == null) {
                                addThreadLog(0L, "Missing AUG = " + aug.getAUGId() + "; AUG is presented in ACD, but it can't be found in test data.");
                                addThreadLog(0L, acdCell.toString());
                                String end = MSTUtilities.formatTimestamp(System.currentTimeMillis())
                                        + ": validation completed with error";
                                addThreadLog(0L, end);
                                postInfoPane( "\n" + end);
                                generateSummaryLog();
                                return;
                            }
                        }
                }
            }
        }

        // validate delivery paths
        Log.info("Validate delivery path ......");
        postInfoPane("Validate delivery path ......\n");
        ACDCellValidation validateThread;
        List<ACDCellValidation> startedThreads = new ArrayList<ACDCellValidation>();
        constraintLoop:
        for (int i = 0; i < constraintList.size(); i++) {
            String constraint = constraintList.get(i);
            List<Long> timestampList = acd.getTimestamp(constraint);
            // j only advances once a validation thread has been started for the timestamp
            for (int j = 0; j < timestampList.size(); ) {
                // Any cell thread can set the error flag. Once it is set, no further threads are
                // started; threads already running are joined after the loop.
                if (!isError()) {
                    // When maxThread threads are running, the loop sleeps two seconds and retries
                    // the same j, so no timestamp is skipped.
                    if (getRunningThread() < maxThread) {
                        long timestamp = timestampList.get(j);
                        String constrCount = ", " + (i + 1) + " of " + constraintList.size();
                        String timeCount = ", " + (j + 1) + " of " + timestampList.size();
                        String s = "Validate delivery group [" + constraint + constrCount + "]; date ["
                                + MSTUtilities.formatTimestamp(timestamp) + timeCount + "]";
                        Log.info("{}", s);
                        // Starts the message on a new line when the pane's last text ends with a
                        // period rather than a newline.
                        if (getInfoPaneText().endsWith(".")) {
                            s = "\n" + s;
                        }
                        postInfoPane( s + "\n");
                        validateThread = new ACDCellValidation(this, adminCode, constraint,
                                timestamp, logDir, isSuppressLog, isSelectSingleNonOpAU);
                        // The buffer is registered before start so the thread's own addThreadLog
                        // calls under its id find a buffer.
                        this.validationSummary.put(validateThread.getId(), new StringBuffer());
                        validateThread.start();
                        startedThreads.add(validateThread);
                        this.incRunningThread();
                        j++;
                        // Estimates remaining work from the constraints left times this
                        // constraint's timestamp count, minus j. With 2 constraints of 5
                        // timestamps and maxThread 4, at i=1, j=2 the estimate is (2-1)*5-2 = 3 <
                        // 4, so each remaining thread is joined before the next starts. At i=0,
                        // j=5 it is 5, and no join happens.
                        if ((constraintList.size() - i) * timestampList.size() - j < maxThread) {
                            try {
                                validateThread.join();
                            } catch (InterruptedException e) {
                                Log.error("Thread join interrupted", e);
                            }
                        }
                    } else {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException ite) {
                            Log.error("Thread sleep interrupted", ite);
                        }
                    }
                } else {
                    // Leaves both loops at once; threads already started are still joined below.
                    break constraintLoop;
                }
            }
        }

        // Threads already joined inside the loop return from join at once.
        for (ACDCellValidation t : startedThreads) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Log.error("Thread join interrupted", e);
            }
        }

        String end = MSTUtilities.formatTimestamp(System.currentTimeMillis())
                + ": validation completed";
        this.addThreadLog(0L, end);
        postInfoPane( "\n" + end);
        this.addThreadLog(0L, "Total delivery path # = " + this.totalPath);
        // totalPath sums every addTotalPath call, while the unique count adds each weight
        // signature only once per validation id.
        this.addThreadLog(0L, "Total unique delivery path # = " + this.getTotalUniquePath());
        generateSummaryLog();
    }

    /**
     * Overwrites any earlier summary.txt; write failures are logged and not rethrown, so
     * validation itself still completes.
     */
    private void generateSummaryLog() {
        try {
            File file = new File(logDir, "summary.txt");
            if (file.exists()) {
                file.delete();
            }
            OutputStreamWriter out = new OutputStreamWriter(
                    new FileOutputStream(file));
            for (StringBuffer sf : this.validationSummary.values()) {
                out.write(sf.toString() + "\n");
            }
            out.close();
        } catch (Exception e) {
            Log.error("Error to write summary file", e);
        }
    }

    /**
     * Delivery blocks are fetched by 1-based number. Only steps whose routing score spec is
     * non-null and not "NA" get an entry, and a repeated key replaces the earlier list.
     */
    @SuppressWarnings("unchecked")
    public void calculateRoutingScore(DeliveryTemplateData dtData) {
        if (isMST) {
            MSTScoreSession scoreSession = this.scoreSession
                    .startSession(dtData.getDelTempId(),
                            new ArrayList<>(), "ACD-Validation");
            for (int i = 0; i < dtData.getDeliveryBlockSize(); i++) {
                DeliveryBlock db = dtData.getDeliveryBlock(i+1);
                for (DeliveryStep step : db.getDeliveryStep()) {
                    if (step.getRoutingScoreSpec() != null
                            && !step.getRoutingScoreSpec().equals("NA")) {
                        routingScoreList.put(dtData.getDelTempId() + "-" + step.getStepNum(),
                                (ArrayList<String>) scoreSession.retrievePossibleRoutingScoreValues(step.getStepNum()));
                    }
                }
            }
        }
    }

    /**
     * Returns null when no scored step was recorded under the key.
     */
    public List<String> getRoutingScore(String key) {
        return this.routingScoreList.get(key);
    }

    /**
     * The id must be 0 or a thread id registered in validateACD; any other id has no buffer, and
     * the append throws a NullPointerException.
     */
    public synchronized void addThreadLog(long id, String s) {
        this.validationSummary.get(id).append(s).append("\n");
    }

    public synchronized void addTotalPath(int numPath) {
        this.totalPath += numPath;
    }

    public synchronized int getRunningThread() {
        return runningThread;
    }

    public synchronized void incRunningThread() {
        runningThread++;
    }

    public synchronized void decRunningThread() {
        runningThread--;
    }

    /**
     * Returns an empty string when no pane is set, so callers can test its ending without a null
     * check.
     */
    public synchronized String getInfoPaneText() {
        if (infoPanel != null) {
            return infoPanel.getText();
        } else {
            return "";
        }
    }

    public synchronized void postInfoPane(String msg) {
        if (infoPanel != null) {
            infoPanel.append(msg);
        }
    }

    public void setInfoPane(JTextArea infoPanel) {
        this.infoPanel = infoPanel;
    }

    /**
     * Builds the signature by joining each AUG's weight list with ";" and dropping the trailing
     * separator; two AUGs with "1,2" and "3" give "1,2;3". Returns null when the validation id or
     * the signature is unseen. The template must have at least one AUG, since an empty signature
     * makes substring(0, -1) throw.
     */
    public String checkDeliveryTemplateValidated(DeliveryTemplateData dtData) {
        HashMap<String, String> weightList = this.validatedDTList.get(dtData.getValidationId());
        if (weightList == null) {
            return null;
        } else {
            String s = "";
            for (AssemblerUnitGroupData aug : dtData.getAssemblerUnitGroup()) {
                s += aug.getAUWeightList() + ";";
            }
            s = s.substring(0, s.length()-1);
            return weightList.get(s);
        }
    }

    /**
     * Uses the same signature as checkDeliveryTemplateValidated; recording the same signature
     * again replaces the stored constraint, time and path count.
     */
    public void addDeliveryTemplateValidated(DeliveryTemplateData dtData,
            String constraint, long timestamp) {
        HashMap<String, String> weightList = this.validatedDTList.get(dtData.getValidationId());
        if (weightList == null) {
            weightList = new HashMap<String, String>();
            this.validatedDTList.put(dtData.getValidationId(), weightList);
        }
        String s = "";
        for (AssemblerUnitGroupData aug : dtData.getAssemblerUnitGroup()) {
            s += aug.getAUWeightList() + ";";
        }
        s = s.substring(0, s.length()-1);
        weightList.put(s,
                "[" + constraint + ", " + MSTUtilities.formatTimestamp(timestamp)
                + "] " + dtData.getTotalPath());
    }

    /**
     * Reads the count after "] " in each stored value, so "[G1, t] 12" contributes 12.
     */
    public int getTotalUniquePath() {
        int totalPath = 0;
        for (HashMap<String, String> weightList : this.validatedDTList.values()) {
            for (String info : weightList.values()) {
                totalPath += Integer.parseInt(info.substring(info.indexOf("]") + 2));
            }
        }
        return totalPath;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean error) {
        this.isError = error;
    }

}
