package org.synorel.ibt.delivery.server.controller.xmlgeneration;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.transaction.UserTransaction;

import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessLogData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestPkgList;
import org.synorel.ibt.delivery.server.common.paramdata.XMLGenerationParameters;
import org.synorel.ibt.delivery.server.controller.candidate.ActiveCandidateProcess;
import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.synorel.ibt.delivery.server.controller.startup.StartupProcessImpl;
import org.synorel.ibt.delivery.server.status.ServiceStatusMonitor;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.StatusBroker;
import org.synorel.ibt.registration.StatusBrokerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread that runs for some amount of time, performing the following loop:
 *    1.  Request a list of appointments that require XML file generation
 *        from the database.
 *    2.  For each appointment in the list, generate (and if required post)
 *        the necessary XML files.
 */
public class XMLGenerationThread extends Thread {
    
    private static final Logger logger = LoggerFactory.getLogger(XMLGenerationThread.class);
    
    private XMLGenerationParameters parameters;
    private XMLGenerationParameters [] parameterGroups;

    // initial status is STARTED
    private XMLGenerationStatus status = XMLGenerationStatus.STARTED;
    
    private String apptPrefixFilter;
    
    // number of passes to execute before stopping; <= 0 runs until a stop
    // is requested
    private int maxPasses = -1;

    // true until run() starts, and again once a stop has been requested
    private AtomicBoolean stopRequested = new AtomicBoolean(true);
    
    // counts XML posting failures during the current pass
    private int failedPostCounter;
   
    // counts failing appointment generations during the current pass
    private int failedGenCounter;

    // used to report appointment status
    private StatusBroker statusBroker;
    
    // shared between all XMLGenerationThread instances
    private static ServiceStatusMonitor timePerApptMonitor = new ServiceStatusMonitor("XMLGenerationTimePerAppt");

    private boolean processing;

    private Hashtable<String,TestPkgList> testPkgMap;
    
    // counter to uniquely name each thread
    private static int threadCount = 1;

    /**
     * Constructor.  
     * 
     * @param prefixFilter  only appointments starting with this are processed;
     *                      null or blank means no filter
     * @param maxRuns       number of passes before stopping; <= 0 runs until
     *                      a stop is requested
     */
    XMLGenerationThread(String prefixFilter, int maxRuns) {
        
        // default parameters
        parameters = new XMLGenerationParameters();
        
        // A filter that is only whitespace counts as no filter, the same as null.
        if (prefixFilter == null || prefixFilter.trim().equals("")) {
            apptPrefixFilter = null;
        } else {
            apptPrefixFilter = prefixFilter;
        }
        
        // name each thread for easier reading of the log
        setName("XMLGenerationThread["+threadCount++ +"]");
        
        // note: a maximum number of runs of <= 0 will run indefinitely
        //       until the stop request is received.
        maxPasses = maxRuns;
    }

    
    /**
     * Returns the ServiceStatusMonitor shared by all instances of this class.
     *
     * @return the time per appointment monitor
     */
    public static ServiceStatusMonitor getTimePerApptMonitor() {
        return timePerApptMonitor;
    }

    void log(String msg) {
        log(msg, null);
    }

    void log(String msg, Throwable t) {
        if (t != null) {
            logger.info("{}", msg, t);
        } else {
            logger.info("{}", msg);
        }
    }

    void logStatus(String msg) {
        logStatus(msg, null);
    }

    void logStatus(String msg, Throwable t) {
        if (t != null) {
            logger.info("{}", msg, t);
        } else {
            logger.info("{}", msg);
        }
    }

    /**
     * @return whether a stop request is pending
     */
    boolean isStopRequested() {
        return (stopRequested.get());
    }

    /**
     * Sets the stop flag; setting it to true also sets the status to STOPPED.
     *
     * @param val
     */
    private void setStopped(boolean val) {
        if (val == true) {
            setStatus(XMLGenerationStatus.STOPPED);
        }
        stopRequested.set(val);
        log(" is set to stopped.");
    }

    /**
     * Use to request that this thread stop generating new XML files, but that it
     * complete processing any appointment that is either in the middle of generating 
     * or posting.<p>
     * <p/>
     * This method waits while an appointment is being processed, but no longer
     * than the max wait time given by the parameters.
     * 
     * @throws InterruptedException
     */
    void requestStop() throws InterruptedException {
        log(" - request has been made to stop ....");
        // The flag is set before waiting, so the processing loop stops taking new appointments
        // while this method waits.
        stopRequested.set(true);
        
        long totalWaitTime = 0;
        // The limit is in seconds and is checked in 1 second steps. For example, 30 seconds allows
        // about 30 checks before giving up.
        long maxWaitTime = 1000L * parameters.getMaxWaitOnStopSeconds();
        
        // After a timeout this method returns while an appointment may still be in progress.
        while (isProcessing()) {
            log(" - holding thread stop until current appointment finishes generation.");
            Thread.sleep(1000);
            totalWaitTime += 1000;
            // time out if holding longer than max...
            if (totalWaitTime >= maxWaitTime) {
                log(" - thread stop has been held longer than max wait time of " + maxWaitTime + " ms.  Thread will no longer wait for appointment to finish generating");
                break;
            }
        }
        log(" - No appointments currently generating.  Thread set to stopped.");
    }

    
    /**
     * Retrieve the status broker, using the default instance if none is set.
     *
     * @return the status broker
     */
    private StatusBroker getStatusBroker() {

        if (statusBroker == null) {
            setStatusBroker(StatusBroker.getDefaultInstance());
        }

        return statusBroker;
    }

    /**
     * Set the instance of StatusBroker.
     *
     * @param statusBroker
     */
    private void setStatusBroker(StatusBroker statusBroker) {
        this.statusBroker = statusBroker;
    }

    private boolean isProcessing() {
        return this.processing;
    }

    private void setProcessing(boolean val) {
        processing = val;
    }


    @Override
    public void run() {

        // the thread runs until a stop is requested
        log(" started.");
        // The flag starts out true so that isStopRequested() reports stopped before run() begins.
        // It must be cleared here, or the main loop would never execute.
        setStopped(false);

        // wait until packages are loaded before generating anything
        while (!StartupProcessImpl.isPackageLoaded()) {
            // Packages are checked once a minute. An interrupt during this wait ends the thread
            // without processing anything.
            log(getName() + ": sleeping for 60 seconds to wait until packages are loaded.");
            try {
               sleep(60000);
            } catch (InterruptedException ie) {
                log(" was interrupted while waiting for server to load packages: ", ie);
                setStopped(true);
                return;
            } 
        }

        int passCount = 0;
        
        try {
            // Each pass waits for permission, fetches the list, processes it and pauses. The loop
            // ends on a stop request, on reaching maxPasses, or on any exception other than a
            // status-update failure.
            while (!isStopRequested()) {
                try {
                    // Checks to make sure we are within allowed parameters -
                    // e.g. are within max load.  If we are not allowed to
                    // generate, then we will sleep the thread until these
                    // conditions change.
                    waitUntilAllowed();
                    if (isStopRequested()) {
                        return;
                    }

                    setStatus(XMLGenerationStatus.RETRIEVING_APPT_LIST);
                    log(" is getting the appointment list.");

                    // reset counters for this pass:
                    failedPostCounter = 0;
                    failedGenCounter = 0;

                    ArrayList<TestAppointmentData> apptList;

                    // ----------------------------------------------------------
                    // UTEST 1:  this server property will force the thread to
                    //           treat the appt. list as if it is empty.
                    String utest1 = "ibt.delivery.server.XMLgeneration.utest.force.xml.gen.blank.appt.list";
                    // Only the exact text "true" forces an empty list. Any other value, or no
                    // value, fetches normally.
                    if ("true".equals(ServerProperties.getServerProperties().getProperty(utest1))) {
                        log(" forcing empty appointment list (UTEST MODE)");
                        apptList = new ArrayList<TestAppointmentData>();
                    } else {
                        apptList = fetchAppointmentList();
                    }
                    // ----------------------------------------------------------

                    if (apptList.size() == 0) {
                        log(" no appointments require attention.");
                        // This returns before the idle sleep, so a thread with a limited pass
                        // count does not sit idle before exiting.
                        if ((maxPasses > 0) && (passCount == maxPasses)) {
                            log(" has run the max number of passes = " + passCount + ".  Stopping thread");
                            setStopped(true);
                            return;
                        }
                        // no point in waiting the pause time - just go
                        // idle automatically using the default sleep times.
                        sleepForIdleTime();   
                    } else {
                        // The list is sorted oldest status change first, so appointments that have
                        // waited longest are processed before the batch limit is reached.
                        Collections.sort(apptList, new StatusUpdatedComparator());
                        log(" processing appointment list (size = " + apptList.size() + ").");

                        // dump the appt. list using the log
                        int apptListSize = apptList.size();
                        log(": printing appointment list");
                        for (int i = 0; i < apptListSize; i++) {
                            TestAppointmentData testAppt = apptList.get(i);
                            StringBuffer buf = new StringBuffer();
                            buf.append(" appointment[");
                            buf.append(i+1).append(" of ").append(apptListSize).append("]: ");
                            buf.append(" apptNum = ").append(testAppt.getCandidateId());
                            buf.append(", regSysId = ").append(testAppt.getRegistrationSystemId());
                            buf.append(", status = ").append(testAppt.getStatusCode());
                            buf.append(", substatus = [").append(testAppt.getSubStatus()).append("]");
                            log(buf.toString());
                        }

                        processAppointmentList(apptList);

                        setStatus(XMLGenerationStatus.IDLE);
                    }

                    // Empty passes count too. With maxPasses = 3 the thread stops after three
                    // fetches, whether or not any of them found appointments.
                    passCount++;
                    if ((maxPasses > 0) && (passCount == maxPasses)) {
                        log(" has run the max number of passes = " + passCount + ".  Stopping thread");
                        setStopped(true);
                        return;    // leave 'infinite' loop
                    }
                    // pause between batches as set in the parameters
                    log("Completed an appointment list.  Now sleeping for pause time between batches of " + parameters.getPauseBetweeenBatchesSeconds() + " seconds");
                    // The pause is given in seconds and widened to long before conversion. For
                    // example, 60 gives 60,000 ms.
                    idleSleep(parameters.getPauseBetweeenBatchesSeconds() * 1000L);

                } catch (UpdateAppointmentStatusFailedException e) {
                    // The thread goes idle and keeps looping, so a database outage does not end
                    // the thread.
                    log(" - error updating appointment status - assuming that database is temporarily unavailable - thread going idle.", e);
                    setStatus(XMLGenerationStatus.IDLE);
                } catch (Exception e) {
                    log(" died: " + e.getMessage(), e);
                    setStopped(true);
                    return;
                }
            }  // end of while loop
        } finally {
            // The stop flag is set on every exit path, including unchecked errors that escape the
            // catch blocks.
            setStopped(true);
        }
    }    // end of run() method.


    /**
     * Rebuilds the lookups, fetches the appointments that require XML
     * generation and applies the appointment prefix filter if one is set.
     * 
     * @throws RemoteException
     */
    private ArrayList<TestAppointmentData> fetchAppointmentList() throws RemoteException {

        rebuildLookups();

        // fetch the list...
        ArrayList<TestAppointmentData> list = ServerUtility.getResult1AccessUtilities().getAppointmentsForXMLGeneration(ServerUtility.getSystemVersionId(), (int) parameters.getMaxGenerationsPerBatch(), new ArrayList<String>());
        logStatus("Inital appointment list is of size " + list.size());

        // apply filter if set
        if (getApptPrefixFilter() != null) {
            String filter = getApptPrefixFilter();
            log(" - removing appointments that don't match filter '" + filter + "'");
            // The loop runs over an array copy, so removing from the list does not disturb the
            // iteration.
            TestAppointmentData [] temp = new TestAppointmentData[list.size()];
            temp = list.toArray(temp);
            for (TestAppointmentData appt : temp) {
                // The match is a case-sensitive prefix test on the candidate id.
                if ( !appt.getCandidateId().startsWith(filter)) {
                   log(" removing appt = " + appt.getCandidateId() + " because it does not start with filter string '" + filter + "'");
                   // remove(Object) drops the first element equal to this one.
                   list.remove(appt);
                }
            }
        }
        
        return list;
    }


    /**
     * Reloads the test package map and the parameter groups from the
     * database.
     * 
     * @throws RemoteException
     */
    private void rebuildLookups() throws RemoteException {

        // the package ID is used as the key, so duplicate rows collapse
        // into one entry.
        logStatus("Rebuilding test package list.");
        ArrayList<TestPkgList> list = ServerUtility.getResult1AccessUtilities().getTestPkgList();
        // A fresh map replaces the old one on every rebuild. A null or empty package list leaves
        // an empty map.
        testPkgMap = new Hashtable<String,TestPkgList>();
        if (list != null && list.size() > 0) {
            for (Iterator<TestPkgList> iter = list.iterator(); iter.hasNext();) {
                TestPkgList testPkg = iter.next();
                // The package id is the key, so if two rows share an id, the later row wins.
                testPkgMap.put(testPkg.getPkgId(), testPkg);
            }
        }

        // package parameter data
        logStatus("Rebuilding parameter groups.");
        List<String> ruleCodes =  ServerUtility.getResult1AccessUtilities().getUniqueXmlProcessRuleCodes();
        // The array is sized to the rule codes, one group per code, in the order they are
        // returned.
        parameterGroups = new XMLGenerationParameters[ruleCodes.size()];
        for (int i=0; i < ruleCodes.size(); i++) {
            parameterGroups[i] = new XMLGenerationParameters(ruleCodes.get(i));
        }
    }

    
    /**
     * Get the process mode code for a package.  This can be null.
     * 
     * @param packageId
     * @return the process mode code of the package
     * @throws RemoteException
     */
    String getProcessModeCode(String packageId) throws RemoteException {
        rebuildLookups();
        TestPkgList pkg = testPkgMap.get(packageId);
        return pkg.getXmlProcessModeCode();
    }


    /**
     * Get the process rule code for a package.  Can be null, which
     * means the standard parameters should be used.
     * 
     * @param packageId
     * @return the process rule code of the package
     * @throws RemoteException
     */
    String getProcessRuleCode(String packageId) throws RemoteException {
        rebuildLookups();
        TestPkgList pkg = testPkgMap.get(packageId);
        return pkg.getXmlProcessRuleCode();
    }

    
    /**
     * Returns the parameter group whose override rule code matches the rule
     * code of the package (the default group if the package has none), or
     * null if no group matches.
     * 
     * @param packageId
     * @return the matching parameters, or null
     * @throws RemoteException
     */
    XMLGenerationParameters getParametersForPackage(String packageId) throws RemoteException {
        String ruleName = getProcessRuleCode(packageId);
        
        // The first match in array order wins. A package with no rule code gets the first group
        // whose override rule code is null.
        for (int i=0; i < parameterGroups.length; i++) {
            XMLGenerationParameters checkParams = parameterGroups[i];
            if (ruleName == null) {
                // return first default package we can find
                if (checkParams.getOverrideRuleCode() == null) {
                    return checkParams;
                }
            } else if (ruleName.equals(checkParams.getOverrideRuleCode())) {
                return checkParams;
            }
        }
        // If no group matches, null is returned, and callers receive null instead of the default
        // parameters.
        return null;
    }


    /**
     * Puts the thread to sleep for the idle duration (in minutes) given by
     * the current set of parameters.
     *
     * @throws java.lang.InterruptedException
     */
    private void sleepForIdleTime() throws InterruptedException {
        // The value is in minutes. For example, 15 minutes becomes 900,000 ms.
        long idleDurationMin = parameters.getIdleDurationTimeMinutes();
        log(" - sleepForIdleTime using default idle time " + idleDurationMin + " minutes.");
        idleSleep(idleDurationMin * 60000);
    }

    /**
     * A simple method for sleeping for a period of time.<P>
     *
     * Whenever the thread is sleeping using this method, the status of the
     * thread is set to IDLE.
     *
     * @param millis    number of milliseconds to sleep.
     * @throws InterruptedException
     */
    private void idleSleep(long millis) throws InterruptedException {
        log(" - sleeping for " + millis + " ms.");
        // The status reads IDLE for the whole sleep, whatever it was before.
        setStatus(XMLGenerationStatus.IDLE);
        Thread.sleep(millis);
    }



    /**
     * Waits until the current thread is allowed to generate XML files.
     * 
     * @throws InterruptedException
     */
    private void waitUntilAllowed() throws InterruptedException {

        // The STARTED status is kept on the first pass, so it stays visible until the thread
        // actually idles or works.
        if (status != XMLGenerationStatus.STARTED) {
            setStatus(XMLGenerationStatus.IDLE);
        }

        // check fails if a stop was requested or the current loading is too
        // high versus the max load value in the parameters.
        long sleepTime = parameters.getIdleCheckFrequencyMinutes() * 60000L;
        // A stop request ends this loop. The stop takes effect only once the condition is
        // checked again after a sleep.
        while (!isStopRequested() && !isAllowedToGenerate()) {
            log(" is not allowed to generate; sleeping for " + sleepTime + "ms ");
            setStatus(XMLGenerationStatus.IDLE);
            Thread.sleep(sleepTime);
        }
    }


    /**
     * determines if we are going to limit thread activity right now (because
     * a stop has been requested, or load is too high).<p>
     * 
     * @return whether generation is allowed
     */
    private boolean isAllowedToGenerate() {
        if (isStopRequested()) {
            return false;
        }

        // check candidate load
        int loading = ActiveCandidateProcess.getActiveCandidateCount();
        long maxAllowedLoading = parameters.getMaxCandidateLoad();
        // The comparison is strictly greater than, so a load equal to the maximum is still
        // allowed.
        if (loading > maxAllowedLoading) {
            log(" is not allowed to generate because load " +
                    " (" + loading + " candidates) is greater than the max load allowed " +
                    " (" + maxAllowedLoading + " candidates)");
            return false;
        }

        return true;
    }


    /** 
     * Use a conditional sql update which does not update the appointment
     * status unless the current status matches the expected statuses passed in
     * as arguments.<br>
     * <br>
     * Will do the following operations in order:<br>
     *   1.  Update appointment status using conditional sql update in
     *         committed transaction.<br>
     *   2.  If a status was actually applied, then send status via
     *         StatusBroker<br>
     *
     * throws UpdateAppointmentStatusFailedException if the update fails
     */
    boolean updateApptStatusConditional(
            String apptNum, String regSystemId,
            int expectedStatus, int newStatus,
            String expectedSubStatus, String subStatus) throws Exception {

        boolean statusUpdated;
        
        //-------------------------------------------------------------------            
        // 1. update appointment status in a committed db transaction - return
        //    result of sql update attempt without exception
        //-------------------------------------------------------------------            
        UserTransaction ut = ServerUtility.getUserTransaction();
        try {
            // The status is written and committed in its own transaction, before anything is sent
            // through the StatusBroker.
            ut.begin();

            // thread name ties the log message to a given thread
            StringBuffer buf = new StringBuffer(getName());
            buf.append(" updating appointment status (conditional) for appt = ").append(apptNum);
            buf.append(", regSysId = ").append(regSystemId);
            buf.append(", expected status = ").append(expectedStatus);
            buf.append(", new status = ").append(newStatus);
            if (expectedSubStatus != null) {
                buf.append(", expected substatus = ").append(expectedSubStatus);
            }
            buf.append(", sub-status = ").append(subStatus);
            log(buf.toString());

            statusUpdated = ServerUtility.getResult1AccessUtilities().updateAppointmentStatusConditional(
                  apptNum, regSystemId,
                  expectedStatus,
                  newStatus,
                  expectedSubStatus,
                  subStatus,
                  5, null);

            // The commit comes before the broker call, so status is sent only for updates that are
            // already durable.
            ut.commit();
            
        } catch (Exception e) {
            log(" failure updating appointment status (conditional) for appt = " + apptNum + ", regSysId = " + regSystemId + ", rolling back transaction!", e);
            // The transaction is rolled back before the exception is thrown. The original cause is
            // only logged and is not attached to the new exception.
            ut.rollback();
            throw new UpdateAppointmentStatusFailedException(getName() + " failure updating appointment status (conditional) for appt = " + apptNum + ", regSysId = " + regSystemId + ", rolling back transaction!");
        }
       
        //-------------------------------------------------------------------            
        // 2. send via StatusBroker if we may conclude that the update occurred.
        //-------------------------------------------------------------------            
        if (!statusUpdated) {
           log(" conditional update failed for appt = " + apptNum + ", regSysId = " + regSystemId + ", appointment status is not updated, and status NOT sent to ISER.");
        } else {
            try {
                getStatusBroker().setTestDeliveryStatus(apptNum, regSystemId, newStatus, subStatus);
                log(" update successful for candidate [" + apptNum +"," +  regSystemId + "], and status sent via StatusBroker");
            } catch (StatusBrokerException e) {
                log(" update successful for candidate [" + apptNum +"," +  regSystemId + "] ,but error sending status: " + e.getMessage());
                logStatus(" StatusBroker error: ", e);
            }
        }
        
        return statusUpdated;
    }


    /** 
     * Update appointment status in a committed db transaction, then send
     * status via StatusBroker.<p>
     * 
     * The status is only sent if the db update succeeded; otherwise the
     * transaction is rolled back and an UpdateAppointmentStatusFailedException
     * is thrown.
     */
    void updateApptStatus(String apptNum, String regSystemId,
            int newStatus,
            String subStatus) throws Exception {

        //-------------------------------------------------------------------            
        // 1. update appointment status in a committed db transaction
        //-------------------------------------------------------------------            
        UserTransaction ut = ServerUtility.getUserTransaction();
        try {
            ut.begin();

            log(" updating appointment status (unconditional) for appt = " + apptNum + ", regSysId = " + regSystemId + ", new status = " + newStatus + ", sub-status = " + subStatus);

            StatusUpdateData statusData = new StatusUpdateData(apptNum, regSystemId, newStatus);
            statusData.setSubStatus(subStatus);
            statusData.setTimestamp(new Timestamp(System.currentTimeMillis()));
            statusData.setTestModeCode(5);
            ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
            
            ut.commit();
        } catch (Exception e) {
            log(" failure updating appointment status (unconditional) for appt = " + apptNum + ", regSysId = " + regSystemId + ", rolling back transaction!", e);
            ut.rollback();
            throw new UpdateAppointmentStatusFailedException(getName() + " failure updating appointment status (unconditional) for appt = " + apptNum + ", regSysId = " + regSystemId + ", rolling back transaction!");
        }
        
        //-------------------------------------------------------------------            
        // 2. send via StatusBroker
        //-------------------------------------------------------------------            
        // this needs to go out only if previous update succeeded.
        try {
            getStatusBroker().setTestDeliveryStatus(apptNum, regSystemId, newStatus, subStatus);
            log(" update successful for candidate [" + apptNum +"," +  regSystemId + "], and status sent via StatusBroker");
        } catch (StatusBrokerException e) {
            log(" update successful for candidate [" + apptNum +"," +  regSystemId + "] ,but error sending status: " + e.getMessage());
            logStatus(" StatusBroker error: ", e);
        }
    }


    /**
     * 
     * This method processes the passed in list of appointments, generating XML
     * but with extra safety checks being made along the way to make sure we
     * are still allowed to generate.<p>
     * 
     * @param list
     * @throws Exception
     */
    private void processAppointmentList(ArrayList<TestAppointmentData> list) throws Exception {

        int numIgnored = 0;
        int generationsThisBatch = 0;
        TestAppointmentData testAppt;

        // status to say that we are now in the generation phase of the thread
        setStatus(XMLGenerationStatus.GENERATING_XML);

        // computed as long to avoid integer overflow
        long msSleep = parameters.getPauseBetweeenGensSeconds() * 1000L;

        // The stop flag is checked before each appointment, so a stop request ends the batch at
        // the next boundary and never in the middle of an appointment.
        for (Iterator iter = list.iterator(); iter.hasNext() && !isStopRequested();) {

            if (!isAllowedToGenerate()) {
                log(".processAppointmentList(): aborting processing of appointment list since " +
                        " we are no longer allowed to generate.");
                return;
            }

            // Every appointment taken from the list counts toward the batch limit, including
            // ignored and skipped MTT ones. With a limit of 20, at most 20 appointments are looked
            // at per pass.
            if (generationsThisBatch >= parameters.getMaxGenerationsPerBatch()) {
                log(".processAppointmentList(): aborting processing of appointment list " +
                        "because we have passed the max number of generations " +
                        "per batch (" + parameters.getMaxGenerationsPerBatch() + ")");
                break;
            }
            generationsThisBatch++;
            // The pause comes before next(), so even the first appointment waits. For example, 5
            // seconds between generations over 10 appointments adds 50 seconds to the batch.
            Thread.sleep(msSleep);

            testAppt = (TestAppointmentData) iter.next();
            log(".processAppointmentList(): Processing appt = " + testAppt.getCandidateId());

            // the processing flag is cleared when this appointment is done,
            // which requestStop() relies on.
            try {
                // requestStop() polls this flag to wait for the current appointment. The finally
                // block below clears it on every path, including break and thrown errors.
                setProcessing(true);

                // Each lookup rebuilds the package map and parameter groups from the database. An
                // MTT appointment causes two rebuilds, one here and one in
                // getParametersForPackage().
                String processMode = getProcessModeCode(testAppt.getPackageId());

                // handle the ignore case:
                if ((processMode != null) && (processMode.compareToIgnoreCase("IGNORE") == 0)) {
                    log(".processAppointmentList(): Ignoring appt = " + testAppt.getCandidateId() + ", regSysId = " +
                            testAppt.getRegistrationSystemId() + " based on XML processing flag.   Forcing status to " +
                            503);
                    // The expected status is the code read when the list was fetched. If another
                    // thread has moved the appointment since then, nothing is written and false
                    // comes back.
                    boolean statusChanged =
                            updateApptStatusConditional(
                            testAppt.getCandidateId(), testAppt.getRegistrationSystemId(),
                            testAppt.getStatusCode(),
                            503,
                            null,
                            "Not posted, status forced by XML thread");
                    if (statusChanged) {
                        // The result process log entry is written only when the status actually
                        // changed, and only for launch modes other than 1.
                        if (testAppt.getLaunchMode() != 1) {
                            ResultProcessLogData logData = new ResultProcessLogData(
                                    testAppt.getCandidateId(), testAppt.getRegistrationSystemId(),
                                    ServerProperties.getSystemVersion(),
                                    "4",
                                    new Timestamp(System.currentTimeMillis()),
                                    testAppt.getResultDirectory());
                            ServerUtility.getResult1AccessUtilities().updateResultProcessLogData(logData);
                        }
                    } else {
                        log(".processAppointmentList(): update of appointment status failed for " +
                                "appt = " + testAppt.getCandidateId() + ", regSysId = " +
                                testAppt.getRegistrationSystemId() + ". Ignoring appt because we " +
                                "assume that this appointment's status was changed by another thread.");
                    }

                } else if ((processMode != null) && (processMode.compareToIgnoreCase("MTT") == 0)) {

                    // for MTT appointments use the parameters determined by the
                    // rule, if any, that is assigned to the package.
                    XMLGenerationParameters localParams = getParametersForPackage(testAppt.getPackageId());
                    // The multiplication is done in long. For example, 30 minutes gives 1,800,000
                    // ms.
                    long mttTimeMS = localParams.getIncompleteApptGenTimeMinutes() * 60000L;
                    // An appointment whose status changed more recently than the MTT wait is
                    // skipped for this pass. With a 30 minute wait, one updated 10 minutes ago is
                    // counted in numIgnored and left for a later pass.
                    if ((System.currentTimeMillis() - testAppt.getStatusUpdated().getTime()) < mttTimeMS) {
                        numIgnored++;
                    } else {
                        // has waited long enough by the MTT rules; treat it
                        // like other normal items for generation.
                        log(".processAppointmentList(): Generating XML for appt = " + testAppt.getCandidateId() + ", regSysId = " +
                                testAppt.getRegistrationSystemId() + ", xml processing mode = " + processMode);
                        XMLApptProcessor xmlProcessor = new XMLApptProcessor(testAppt, this);
                        if (xmlProcessor.generateXMLForAppointment() == null) {
                            log(".processAppointmentList(): Unable to generate XML for appt = " + testAppt.getCandidateId() +
                                    ", regSysId = " +
                                    testAppt.getRegistrationSystemId() + "; skipping appointment");
                            // abort current batch iff the failure count
                            // reaches the max set in the parameters
                            if (failedGenCounter >= parameters.getFailedGensBeforeAbort()) {
                                // The break leaves the whole appointment loop, not just this
                                // appointment. The finally block still clears the processing flag.
                                break;
                            }
                        } else {
                            if ((processMode != null) && ((processMode == null) || (0 == processMode.compareToIgnoreCase("GEN_ONLY")))) {
                                log(".processAppointmentList(): Generated XML for appt = " + testAppt.getCandidateId() + ", regSysId = "
                                        + testAppt.getRegistrationSystemId() + ", NOT posting.");
                            } else {
                                log(".processAppointmentList(): Generated XML for appt = " + testAppt.getCandidateId() + ", regSysId = "
                                        + testAppt.getRegistrationSystemId() + ", now posting...");

                                if (!xmlProcessor.postXMLForAppointment()) {
                                    log(".processAppointmentList(): Unable to post XML for appt = " + testAppt.getCandidateId() +
                                            ", regSysId = " +
                                            testAppt.getRegistrationSystemId() + "; " +
                                            "skipping appointment and setting failedPostCounter = " + ++failedPostCounter);

                                    // record failure and then abort current batch
                                    // iff the fail count reaches the max in the parameters
                                    if (failedPostCounter == parameters.getFailedPostsBeforeAbort()) {
                                        break;
                                    }
                                } else {
                                    log(".processAppointmentList(): Posted XML for appt = " + testAppt.getCandidateId() +
                                            ", regSysId = " +
                                            testAppt.getRegistrationSystemId() + ".");
                                }
                            }
                        }
                    }
                } else {
                    log(".processAppointmentList(): Generating XML for appt = " + testAppt.getCandidateId() + ", regSysId = " +
                            testAppt.getRegistrationSystemId() + ", xml processing mode = " + processMode);
                    XMLApptProcessor xmlProcessor = new XMLApptProcessor(testAppt, this);
                    if (xmlProcessor.generateXMLForAppointment() == null) {
                        log(".processAppointmentList(): Unable to generate XML for appt = " + testAppt.getCandidateId() + ", regSysId = " +
                                testAppt.getRegistrationSystemId() + "; skipping appointment");
                        // abort current batch iff the failure count
                        // reaches the max set in the parameters
                        if (failedGenCounter >= parameters.getFailedGensBeforeAbort()) {
                            break;
                        }
                    } else {
                        if ((processMode != null) && ((processMode == null) || (0 == processMode.compareToIgnoreCase("GEN_ONLY")))) {
                            log(".processAppointmentList(): Generated XML for appt = " + testAppt.getCandidateId() + ", regSysId = "
                                    + testAppt.getRegistrationSystemId() + ", NOT posting.");
                        } else {
                            log(".processAppointmentList(): Generated XML for appt = " + testAppt.getCandidateId() + ", regSysId = "
                                    + testAppt.getRegistrationSystemId() + ", now posting...");

                            if (!xmlProcessor.postXMLForAppointment()) {
                                log(".processAppointmentList(): Unable to post XML for appt = " + testAppt.getCandidateId() +
                                        ", regSysId = " +
                                        testAppt.getRegistrationSystemId() + "; " +
                                        "skipping appointment and setting failedPostCounter = " + ++failedPostCounter);

                                // record failure and then abort current batch
                                // iff the fail count reaches the max in the parameters
                                if (failedPostCounter == parameters.getFailedPostsBeforeAbort()) {
                                    break;
                                }
                            } else {
                                log(".processAppointmentList(): Posted XML for appt = " + testAppt.getCandidateId() +
                                        ", regSysId = " +
                                        testAppt.getRegistrationSystemId() + ".");
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                log(".processAppointmentList() - unknown exception -  aborting processing of current appointment. " +
                        "Appointment status will be set to error state", t);
                // Any throwable from one appointment counts as a generation failure. It then moves
                // that appointment to status 5010 so the rest of the list can continue.
                failedGenCounter++;
                try {
                    // This is an unconditional update, so it overwrites whatever status the
                    // appointment has now, with an empty sub-status.
                    updateApptStatus(
                            testAppt.getCandidateId(),
                            testAppt.getRegistrationSystemId(),
                            5010,
                            "");
                } catch (Throwable t2) {
                    // A failed error-status update is only logged, so one bad appointment cannot
                    // stop the remaining ones.
                    log(".processAppointmentList():" +
                            "Unable to set appointment status, skipping appointment so that others may be processed", t2);
                }
            } finally {
                setProcessing(false);
            }
        }

        // Post failures are checked first. If both limits were reached, only the idle sleep
        // happens and no alert is sent.
        if (failedPostCounter == parameters.getFailedPostsBeforeAbort()) {
            // too many post failures during processing of the list
            log(".processAppointmentList() too many post failures (" + failedPostCounter + ") during processing " +
                    "of list.  Aborting processing of this list and sleeping for idle time ");
            sleepForIdleTime();
        } else if (failedGenCounter >= parameters.getFailedGensBeforeAbort()) {

            // too many generation failures: send an alert and stop this thread
            log(".processAppointmentList() too many retryable generation failures (" + failedGenCounter + ") during processing " +
                    "of list.  Aborting processing of this list and stopping this XML generation thread. ");
            // The alert goes out before the stop request, so it is sent even if the wait in
            // requestStop() later times out.
            sendAbortOnGenFailuresEmail();
            requestStop();
        }
        log(".processAppointmentList(): Finished processing appointment list.  Skipped " + numIgnored + " MTT appointment(s) during processing.");

        // if every appointment in the list was a skipped MTT appointment,
        // sleep for the default idle time.
        if (numIgnored == list.size()) {
            log(".processAppointmentList(): Thread processed only MTT ignored appointments - forcing mandatory sleep");
            sleepForIdleTime();
        }
    }


    /**
     * Makes up and sends out an abort email
     *
     */
    public static void sendAbortOnGenFailuresEmail() {
        // The server name appears in both the subject and the body, so the alert identifies which
        // instance turned itself off.
        String server = ServerProperties.getServerName();
        EmailAlertData eParams = new EmailAlertData();
        eParams.setToMailAddress(ServerProperties.getEmailList());
        eParams.setFromMailAddress(ServerProperties.getEmailSender());
        eParams.setSubject("Need to Restart the XML Generation Thread on Instance " + server);
        eParams.setEmailText("The XML generation thread has turned itself off on " +
                "instance " + server + " due to too many generation failures and " +
                "needs to be restarted.");
        eParams.setHost(ServerProperties.getEmailHost());
        ServerUtility.sendEmailAlert(eParams);
    }


    /**
     * @return  the current status of this thread
     */
    XMLGenerationStatus getStatus() {
        synchronized (status) {
            logStatus(".getStatus(): returning status of " + status);
            return (status);
        }
    }

    /**
     * Sets the status for this thread.
     *
     * @param status    The status to set.
     */
    private void setStatus(XMLGenerationStatus status) {
        synchronized (status) {
            this.status = status;
        }
    }


    /**
     * @return string to filter appointments by, or null if no filter is set.
     */
    private String getApptPrefixFilter() {
       return apptPrefixFilter;
    }


    /**
     * Use to help describe the settings of this thread at startup time.
     *
     * @return description of the startup settings
     */
    String describeSettings() {

        StringBuffer buf = new StringBuffer();
        buf.append("Startup settings: appointment prefix filter = '").append(apptPrefixFilter).append("'");
        buf.append(", max number of passes = '").append(maxPasses).append("'");

        return buf.toString();
    }


    /**
     * Use this method to record whenever a retryable generation failure occurs.
     */
    void recordRetryableFailure() {
        // The pre-increment bumps the per-pass counter that processAppointmentList() compares to
        // the abort limit.
        log(" failure was a retryable generation failure. Setting failedRetryableGenerationCounter = " + ++failedGenCounter);
    }



    /**
     * Class defines a comparator that compares appointments by the time at
     * which they went to their current status.  Appointments that stayed in
     * the same state longer will come first in the ordered list.
     */
    private static class StatusUpdatedComparator implements Comparator {

        public int compareStatusUpdated(TestAppointmentData a1, TestAppointmentData a2) {
            // Earlier timestamps sort first, giving ascending order by status updated time.
            return a1.getStatusUpdated().compareTo(a2.getStatusUpdated());
        }

        /**
         * Compares the two appointments by their status updated time.
         * 
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public int compare(Object a1, Object a2) {
            // Both arguments must be TestAppointmentData, or the cast throws ClassCastException.
            return compareStatusUpdated((TestAppointmentData) a1, (TestAppointmentData) a2);
        }
    }  // end of nested subclass.


    /**
     * Exception indicating that updating the status of an appointment failed
     * and the transaction was rolled back.<p>
     *
     * In the case this exception is caught in run(), the XML generation thread
     * logs the failure, assumes the database is temporarily unavailable and
     * moves into 'IDLE' state.<p>
     */
    private class UpdateAppointmentStatusFailedException extends Exception {

        /**
         * @param message
         */
        public UpdateAppointmentStatusFailedException(String message) {
            super(message);
        }

    }

}
