/*
 * Runs server startup when a JMS message arrives; a static StartupStatus lets through only a
 * message that finds it NOT_STARTED, and any message after that is logged and dropped. The
 * accepted run fills the package cache according to the cache option. SLAVE and BACKUP-MASTER pull
 * packages from file, cloud or remote URLs, while any other option preloads packages locally and
 * polls until they finish. Outside cloud mode it then resets appointments left on this server, and
 * afterwards starts background cache synchronization or polling and, in cloud mode, command
 * synchronization. Progress is published through a JVM system property and a static
 * isPackageLoaded flag, which a later load reads in order to skip loading.
 */
package org.synorel.ibt.delivery.server.controller.startup;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.cacheserver.server.CacheDataManager;
import org.synorel.ibt.delivery.cacheproxy.command.CacheProxyCommandThreadManager;
import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.server.common.beanbase.ClassBase;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.StatusBroker;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartupProcessImpl extends ClassBase {

    final static private Logger Log = LoggerFactory.getLogger(StartupProcessImpl.class);

    private static final long serialVersionUID = 7258162282272183157L;

    /**
     * Static, so every instance shares it; set true when loadAllPackage finishes a load, after
     * which later calls skip loading and only report the remote cache URL. Written through the
     * synchronized setter but read directly in loadAllPackage.
     */
    private static boolean isPackageLoaded = false;

    /**
     * Static and also the monitor for the start-or-discard check and the completion update, so all
     * instances share one startup run; the code here moves it only from NOT_STARTED to RUNNING and
     * then to COMPLETED.
     */
    private static StartupStatus status = new StartupStatus(Status.NOT_STARTED);

    /**
     * Test-only switches read from server properties: the delay value is parsed as a long and
     * slept in milliseconds before loading, and the exception flag, when exactly "true", throws
     * before any loading.
     */
    static final String PROP_UTEST_FORCE_STARTUP_DELAY_VALUE = "utest.ibt.delivery.server.controller.startup.force.delay.value";
    static final String PROP_UTEST_FORCE_STARTUP_EXCEPTION = "utest.ibt.delivery.server.controller.startup.force.exception";

    /**
     * Runs the startup sequence for one message, whose content is only logged. An Exception from
     * loading or cleanup is logged and emailed, and startup still goes on to synchronization and
     * completion.
     */
    public void processMessage(Message msg) {
        Log.info("Processing message");


        String qMessage = null;
        String uid = null;
        String jmsId = null;
        try {
            if (null != msg) {
                // A message that is not an ObjectMessage fails this cast; the catch below only
                // logs it, so the startup check still runs.
                final ObjectMessage objectMessage = (ObjectMessage) msg;
                qMessage = objectMessage.getObject() + "";
                // Read only for the log lines; duplicates are rejected by the status check, not by
                // this id.
                uid = (objectMessage.getStringProperty("_HQ_DUPL_ID"));
                jmsId = msg.getJMSMessageID();
                Log.info(
                        "SERVER-STARTUP Processing JMS message.  Message={}, UID={}, JMSMessageID={}",qMessage, uid, jmsId);
            } else {
                Log.info(
                        "SERVER-STARTUP Processing JMS message.  Received null message");
            }
        } catch (Exception e) {
            Log.error(
                    "SERVER-STARTUP ERROR while loggin message content",e);
        }


        // The check and the switch to RUNNING happen under one lock, so two concurrent messages
        // cannot both start; the second falls into the else branch.
        synchronized (status) {
            if (status.getStatus().equals(Status.NOT_STARTED)) {
                status.running();
                Log.info("SERVER-STARTUP No startup thread is running. Locking startup thread... at " + status.getStartInstant());
            } else {
                // Duration in whole seconds: from start to completion if finished, else from start
                // to now, e.g. a run started 95 s ago and still going logs 95.
                long gap;
                if (status.getCompleteInstant() != null) {
                    gap = ChronoUnit.SECONDS.between(status.getStartInstant(), status.getCompleteInstant());
                } else {
                    gap = ChronoUnit.SECONDS.between(status.getStartInstant(), Instant.now());
                }
                Log.error("SERVER-STARTUP Startup thread already running. discarding message." +
                                ".Message={}, UID={}, JMSMessageID={}, ThreadStatus={}, ThreadStartTime={}, ThreadCompletionTime={}, ThreadDuration={} ",
                        qMessage, uid, jmsId, status.getStatus(), status.getStartInstant(), status.getCompleteInstant(), gap);
                // Returning here skips every startup step and the completion update.
                return;
            }
        }

        try{
            if(null != ServerProperties.getServerProperties().getProperty(PROP_UTEST_FORCE_STARTUP_DELAY_VALUE)){
                Log.info("Forcing a delay (UTEST MODE)");
                Long delayValue;
                // A non-numeric value throws NumberFormatException, which the catch below handles
                // as a startup failure.
                delayValue = Long.parseLong(ServerProperties.getServerProperties().getProperty(PROP_UTEST_FORCE_STARTUP_DELAY_VALUE));
                Thread.sleep(delayValue);
            }

            if("true".equals(ServerProperties.getServerProperties().getProperty(PROP_UTEST_FORCE_STARTUP_EXCEPTION))){
                Log.info("Forcing an exception (UTEST MODE)");
                throw new DatabaseAccessException("SEVERE ERROR: Cleanup during system startup could not be completed! -- Unit Test");
            }
            // Packages load before cleanup and before the ready status is written.
            ArrayList<String> messageList = loadAllPackage();

            setInstanceStatus("Starting to cleanup");

            // A CandidateProcessException from cleanup skips the remaining status updates and the
            // log of loader messages, but not the synchronization steps below.
            if ( ! ServerProperties.isServerCloudMode() ) {
                doCleanup();
            }

            setInstanceStatus("Done cleaning up");

            // Joins the loader's lines after three blank lines into a single log entry, one
            // message per line.
            StringBuffer logMsg = new StringBuffer("\n\n\n");
            for ( String message : messageList ) {
                logMsg.append(message).append("\n");
            }
            Log.info("{}", logMsg.toString() );
            setInstanceStatus("Ready for business");

        } catch (Error e) {
            Log.error("Error while pre-loading packages!", e);
            // Email failures are caught as Throwable so they never replace the original problem.
            try {
                String message = "StartupProcessImpl process failed for the server " + ServerUtility.getIPaddress();
                ServerUtility.sendEmailAlert(message, e.getMessage());
            } catch (Throwable ex) {
                Log.error("\nEmail could not be sent ...\n");
            }
            // Rethrowing skips cache synchronization, command synchronization and
            // status.completed(), so the status stays RUNNING and later messages keep being
            // discarded.
            throw e;
        } catch (Exception e) {
            Log.error("Error while loading test code map!", e);
            try {
                String message = "StartupProcessImpl process failed for the server " + ServerUtility.getIPaddress();
                ServerUtility.sendEmailAlert(message, e.getMessage());
            } catch (Throwable ex) {
                Log.error("\nEmail could not be sent ...\n");
            }
        }
        // Slave and backup-master servers synchronize the package cache; a master polls for packages.
        if (( ServerProperties.getCacheOption().equals("SLAVE") ||
                ServerProperties.getCacheOption().equals("BACKUP-MASTER") ) &&
                ServerProperties.getCacheSynchronizationInterval() > 0) {
            CacheManager.getInstance().startPackageCacheSynchronization();
        } else if ( ServerProperties.getCacheOption().equals("MASTER") &&
                ServerProperties.getPackagePollingInterval() > 0) {
            // Runs only for MASTER with a positive polling interval; any other option, or a
            // non-positive interval, starts neither background task.
            CacheManager.getInstance().startPackagePolling();
        }


        //Done server startup...start the command sync thread.
        if (ServerProperties.isServerCloudMode()) {
            // Command synchronization starts in cloud mode unless the server_mode server property
            // is exactly "mode1"; a missing property counts as not mode1.
            if (ServerProperties.getServerProperties().get("server_mode")==null ||
                    !ServerProperties.getServerProperties().get("server_mode").equals("mode1")) {
                CacheProxyCommandThreadManager.getInstance().startCommandSynchronization();
            }
        }



        // Marks COMPLETED under the same lock; the logged duration runs from start to completion
        // in whole seconds.
        synchronized (status) {
            status.completed();
            Log.info("SERVER-STARTUP Releasing lock on startup thread...Message={}, UID={}, JMSMessageID={}, ThreadStatus={}, ThreadStartTime={}, ThreadCompletionTime={}, ThreadDuration={} ",
                    qMessage, uid, jmsId,status.getStatus(), status.getStartInstant(), status.getCompleteInstant(), ChronoUnit.SECONDS.between(status.getStartInstant(), status.getCompleteInstant()));
        }


        Log.info("StartupProcessImpl: service initialization is completed");
    }


    /**
     * Fills the package cache and returns banner lines for the startup log, which the caller only
     * prints. The cloud path returns early after adding its own completion line and mode log;
     * every other path falls through to the shared ending.
     */
    private ArrayList<String> loadAllPackage() {
        List<PackageAdminData> packageList = null;
        Log.info("Package file location = {}", ServerProperties.getPackageFileLocation());
        //Get cache manager calss to hold this data for sharing..
        CacheServiceHandler.setDataManager(CacheDataManager.getInstance());
        ArrayList<String> messageList = new ArrayList<String> ();
        // Once a load has finished, this call loads nothing and only reports the remote cache URL.
        if (isPackageLoaded) {
            messageList.add("\n\n====== SERVER ACCESSES PACKAGES FROM THE REMOTE SITE [" + ServerProperties.getRemoteCacheURL() + "]");
        } else {
            setInstanceStatus("PACKAGE CACHE: Starting to load packages");
            // load all preloaded package to memory
            if (ServerProperties.getCacheOption().equals("SLAVE") ||
                    ServerProperties.getCacheOption().equals("BACKUP-MASTER")) {
                // Normalized to trimmed upper case, or left null; the value "*" below skips
                // program-specific data and test code map synchronization, and the value is also
                // passed to the file synchronization.
                String syncDisabled = ServerUtility.getSyncDisable();
                if (syncDisabled != null) {
                    syncDisabled = syncDisabled.trim().toUpperCase();
                }

                if (ServerProperties.isServerCloudMode()) {
                    messageList.add("\n\n====== SERVER LOADS PACKAGES FROM THE CLOUD S3 ");
                    Log.info("PACKAGE CACHE: Loading packages from Cloud S3 location is started");
                    //first synchronize everything with file system.
                    if (ServerProperties.getPackageFileSynchronization().equalsIgnoreCase("File") ) {
                        CacheManager.getInstance().synchronizePackagesWithFile(syncDisabled);
                        //synch testcodemap data to DB.
                        if (syncDisabled == null || !syncDisabled.equals("*")) {
                            CacheManager.getInstance().synchProgramSpecificData();
                            CacheManager.getInstance().synchTestCodeMap();
                        }
                    } else {
                        CacheManager.getInstance().synchronizePackagesWithCloud();
                        CacheManager.getInstance().synchProgramSpecificDataWithCloud();
                    }

                    Log.info("PACKAGE CACHE: Loading packages from cloud cache is completed");
                    messageList.add("\n\n====== ALL PACKAGES ARE SUCCESSFULLY LOADED\n");
                    messageList.add("\n====== CANDIDATE TEST SESSIONS CAN BE STARTED\n\n");
                    setInstanceStatus("PACKAGE CACHE: Done loading packages");
                    // This branch sets the flag and returns itself, so it repeats the status
                    // update, mode log and completion line from the end of the method.
                    setPackageLoaded(true);
                    messageList.add("\n\n====== SERVER STARTUP PROCESS COMPLETED");

                    boolean isCloud = ServerProperties.isServerCloudMode();
                    Log.info("Server startup mode: cacheOption = {}, isCloudServer = {}, isCombinedServer = {}, isMode1Server = {}",
                    		new Object[] {
                    				ServerProperties.getCacheOption(),
                    				isCloud,
                    				isCloud ? (System.getProperty("server_mode")==null) :"",
                    				isCloud ? ServerProperties.isServerMode1Server() :""
                    		});

                    return messageList;

                } else {
                    messageList.add("\n====== SERVER LOADS PACKAGES FROM " +
                            (ServerProperties.getPackageFileSynchronization().equals("File")?
                                    "File": "THE REMOTE SITES " + ServerProperties.getRemoteCacheURL() ));
                    Log.info("PACKAGE CACHE: Loading packages is started");
                    // Only a SLAVE set to File reads from file; a BACKUP-MASTER, or any other
                    // setting, synchronizes from the remote URLs.
                    if ( ServerProperties.getPackageFileSynchronization().equalsIgnoreCase("File")
                            && ServerProperties.getCacheOption().equals("SLAVE") ) {
                        CacheManager.getInstance().synchronizePackagesWithFile(syncDisabled);
                        //synch testcodemap data to DB.
                        if (syncDisabled == null || !syncDisabled.equals("*")) {
                            CacheManager.getInstance().synchProgramSpecificData();
                            CacheManager.getInstance().synchTestCodeMap();
                        }
                        Log.info("PACKAGE CACHE: Loading packages from remote cache is completed");
                        messageList.add("\n====== ALL PACKAGES ARE SUCCESSFULLY LOADED\n");
                        messageList.add("\n====== CANDIDATE TEST SESSIONS CAN BE STARTED\n");
                    } else {

                        // Maps each remote cache URL to whether its load succeeded; the same map
                        // is passed on so program data and test code map synchronization follow
                        // those results.
                        Map<URLData, Boolean> loadStatusMap =
                                CacheManager.getInstance().synchronizePackages();
                        CacheManager.getInstance().synchProgramSpecificData(loadStatusMap);
                        CacheManager.getInstance().synchTestCodeMap(loadStatusMap);
                        String successServers = "";
                        String failedServers = "";
                        for (URLData urlData : loadStatusMap.keySet()){
                            Boolean status =  loadStatusMap.get(urlData);
                            // A null result counts as failed.
                            if (status!=null && status){
                                successServers = successServers + urlData.getURL() + "; ";
                            } else {
                                failedServers = failedServers + urlData.getURL() + "; ";
                            }
                        }

                        // Drops the trailing "; ", e.g. "a; b; " becomes "a; b".
                        if(successServers.length()>2){
                            successServers= successServers.substring(0,successServers.length()-2);
                        }
                        if(failedServers.length()>2){
                            failedServers=failedServers.substring(0,failedServers.length()-2);
                        }

                        // No failures, including an empty map, counts as full success, and only a
                        // BACKUP-MASTER then enables synchronization; all-failed and mixed results
                        // are instead recorded as the cache source message.
                        if (failedServers.length() == 0) {
                            Log.info("PACKAGE CACHE: Loading packages from remote cache is completed");
                            messageList.add("\n====== ALL PACKAGES ARE SUCCESSFULLY LOADED\n");
                            messageList.add("\n====== CANDIDATE TEST SESSIONS CAN BE STARTED\n");

                            if (ServerProperties.getCacheOption().equals("BACKUP-MASTER")) {
                                CacheManager.getInstance().setAllowSynchronize(true, "Startup");
                            }
                        } else if (successServers.length() == 0) {
                            CacheManager.getInstance().setCacheSourceMessage("Loading remote cache from [" + failedServers + "] is failed.");
                            Log.info("PACKAGE CACHE: Loading remote cache is failed");
                            messageList.add("\n\n====== LOADING REMOTE CACHE IS FAILED\n");
                        } else {
                            CacheManager.getInstance().setCacheSourceMessage(
                                    "Loading remote cache: success = " + successServers + "; failed = " + failedServers);
                            Log.info("PACKAGE CACHE: Loading remote cache: success = {}; failed = {}",
                                    successServers, failedServers);
                            messageList.add("\n\n====== LOADING REMOTE CACHE: SUCCESS = " + successServers + "; FAILED = " + failedServers);
                        }
                    }
                }
            } else {

                // Any cache option other than SLAVE or BACKUP-MASTER lands here, not only MASTER.
                Log.info("PACKAGE CACHE: Loading packages on master cache is started");
                packageList = ServerProperties.getPreloadPackage(ServerProperties.getInstanceId(), 1, true, false);
                if (packageList.size() > 0) {
                    CacheLoader cacheLoader = CacheLoader.getInstance();
                    for (PackageAdminData data : packageList) {
                        cacheLoader.addPackageToLoad(data);
                    }
                    // Queues every package first, starts a local load, then marks the master load
                    // in progress before polling.
                    ServerUtility.startLoadPackage("LOCAL");
                    cacheLoader.setMasterLoadPackageInProgress(true);
                    // Polls every 10 seconds until the loader reports completion; if the master
                    // load has stopped and isAllPackageToLoadLocal() holds, another local load is
                    // started. An interrupt ends the wait early, and reporting continues with
                    // whatever has loaded.
                    while (!cacheLoader.isPackageLoadCompleted()) {
                        try {
                            Thread.sleep(10000);
                            Log.info("PACKAGE CACHE: package loading is in process");
                            if ( ! cacheLoader.isMasterLoadPackageInProgress() ) {
                                if ( cacheLoader.isAllPackageToLoadLocal() ) {
                                    // The last checking of next package to be loaded should spawn another thread to load
                                    ServerUtility.startLoadPackage("LOCAL");
                                }
                            }
                        } catch (InterruptedException e) {
                            Log.info("Loading process is interrupted",e);
                            break;
                        }
                    }
                    // The test code map and program data are checked after the wait, whatever the
                    // load outcome.
                    CacheManager.getInstance().checkTestCodeMap("PACKAGE LOADING: loading");
                    CacheManager.getInstance().checkProgramSpecificData("PACKAGE LOADING: loading");

                    if(cacheLoader.isPackageLoadSuccess()) {
                        messageList.add("\n====== ALL PACKAGES ARE SUCCESSFULLY LOADED");
                        messageList.add("\n====== CANDIDATE TEST SESSIONS CAN BE STARTED");
                        messageList.addAll(cacheLoader.getAllPackageLoadStatus());
                    } else {
                        messageList.add("\n====== PACKAGES LOADED STATUS");
                        messageList.addAll(cacheLoader.getAllPackageLoadStatus());
                        messageList.add("\n====== CANDIDATE TEST SESSIONS CAN BE STARTED FOR LOADED PACKAGES");
                    }
                    // Only MASTER enables synchronization; other options reaching this branch
                    // leave it off.
                    if (ServerProperties.getCacheOption().equals("MASTER"))
                        CacheManager.getInstance().setAllowSynchronize(true,"Startup");
                }
                else {
                    // An empty preload list checks only the test code map and leaves
                    // synchronization off.
                    CacheManager.getInstance().checkTestCodeMap("PACKAGE LOADING: loading");
                    messageList.add("***** NO PACKAGE IS LOADED");
                }
            }
            setInstanceStatus("PACKAGE CACHE: Done loading packages");
            // Set even when some loads failed, so a later call skips loading.
            setPackageLoaded(true);
        }

        boolean isCloud = ServerProperties.isServerCloudMode();
        // In cloud mode the combined flag is true when the server_mode JVM system property is
        // unset; outside cloud mode the last two values are logged as empty strings.
        Log.info("Server startup mode: cacheOption = {}, isCloudServer = {}, isCombinedServer = {}, isMode1Server = {}",
        		new Object[] {
        				ServerProperties.getCacheOption(),
        				isCloud,
        				isCloud ? (System.getProperty("server_mode")==null) :"",
        				isCloud ? ServerProperties.isServerMode1Server() :""
        		});

        messageList.add("\n====== SERVER STARTUP PROCESS COMPLETED");

        return messageList;
    }

    /*
     * @return the isPackageLoaded
     */
    public synchronized static boolean isPackageLoaded() {
        return isPackageLoaded;
    }

    /**
     * @param isPackageLoaded
     *            the isPackageLoaded to set
     */
    public synchronized static void setPackageLoaded(boolean isPackageLoaded) {
        // Both accessors lock the class object, not the status monitor.
        StartupProcessImpl.isPackageLoaded = isPackageLoaded;
    }

    private void setInstanceStatus(String newInstanceStatus) {
        // Overwrites one JVM-wide system property, so only the latest step is visible, e.g.
        // "Server status set to [Ready for business] at [<current date>]".
        System.setProperty("ibt.server.instance.status",
                "Server status set to [" + newInstanceStatus + "] at [" + new java.util.Date() + "]");
    }

    /**
     * Resets appointments left on this server: for each with launch mode 1, it sends status 33
     * with "Server Down" through the status broker, then records the same status with test mode 9
     * on the appointment.
     */
    private void doCleanup() {
        Log.info("Performing clean-up of appointments that were possibly left in running state ...");
        TestAppointmentData[] candidateList = ServerUtility.getResult1AccessUtilities().getAppointmentByInstance(
                ServerUtility.getSystemVersionId(),
                ServerProperties.getServerId(),
                20);
        // A null result means there is nothing to clean.
        if (candidateList != null) {
            for (TestAppointmentData data : candidateList) {
                if (data.getLaunchMode() == 1) {
                    try {
                        StatusBroker.getDefaultInstance().setTestDeliveryStatus(
                                data.getCandidateId(), data.getRegistrationSystemId(),
                                33, "Server Down");
                    } catch (Exception e) {
                        // A broker failure is only logged, and the appointment update below still
                        // runs.
                        Log.error("Error in setting status {} for candidate [{},{}]",
                                33, data.getCandidateId(),
                                data.getRegistrationSystemId());
                    }
                    try {
                        StatusUpdateData statusData = new StatusUpdateData(
                                data.getCandidateId(), data.getRegistrationSystemId(),
                                33);
                        statusData.setSubStatus("Server Down");
                        statusData.setTestModeCode(9);
                        ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
                    } catch (Exception e){
                        Log.error("Error to set the iBT's status {} for candidate {}",
                                33, data.getCandidateId());
                        // An appointment update failure ends the loop, leaving later appointments
                        // untouched, and the exception reaches processMessage.
                        throw new CandidateProcessException("StartupProcessBean.doCleanup(): " + e);
                    }
                    // Reached only when the appointment update succeeded.
                    Log.info("StartupProcessBean.doCleanup() has set candidate {} to RESTARTABLE",
                            data.getCandidateId());
                }
            }
        }
        Log.info("Completed clean-up of appointments that were possibly left in running state");
    }
}
