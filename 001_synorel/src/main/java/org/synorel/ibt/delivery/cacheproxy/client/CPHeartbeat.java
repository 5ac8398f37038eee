/*
 * Runs a dedicated thread that, each cycle, logs memory and disk space, shuts the proxy down if
 * free disk falls below the configured limit, and gathers status entries not yet posted. It then
 * builds a heartbeat argument list, posts it to the server and executes the command the server
 * returns. startup starts the thread and blocks until run signals through threadStartLockVar that
 * it is running. The loop then sleeps on sleepMonitor for interval milliseconds unless wakeUp or
 * shutdownHeartbeat notifies it. heartbeatArgument survives a failed send so the next cycle
 * resends it, and emailAlert can splice an alert into it. Entries in the proxy's shared status
 * queue are marked posted only after a successful send, and are then purged.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import org.synorel.ibt.cacheserver.common.VersionMismatchException;
import org.synorel.ibt.delivery.cacheproxy.client.communication.CPFatalCommunicationException;
import org.synorel.ibt.delivery.cacheproxy.client.communication.ShutdownCommandReceived;
import org.synorel.ibt.delivery.cacheproxy.client.logging.CacheProxyDumper;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyCommand;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyImmediateShutdown;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyMultipleCommands;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxySafeShutdown;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatus;
import org.synorel.ibt.delivery.cacheproxy.common.ExecuteTaskCommand;
import org.synorel.ibt.delivery.cacheproxy.common.PackageDataCP;
import org.synorel.ibt.delivery.cacheproxy.common.PackageDownloadStatus;
import org.synorel.ibt.delivery.cacheproxy.common.RefreshPackageListRequest;
import org.synorel.ibt.delivery.cacheproxy.common.RefreshPackagesCommand;
import org.synorel.ibt.delivery.cacheproxy.common.ReloadPackagesCommand;
import org.synorel.ibt.delivery.cacheproxy.common.SetStatusCommand;
import org.synorel.ibt.delivery.cacheproxy.common.UploadLogCommand;
import org.synorel.ibt.delivery.cacheproxy.common.XbtUploadLogCommand;
import org.synorel.ibt.delivery.client.cache.CacheException;
import org.synorel.ibt.delivery.client.cache.communication.CacheCommunicationException;
import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.localserver.common.LSCPStatusEvent;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.localserver.common.LSStatusMessages;
import org.synorel.ibt.delivery.localserver.common.LSisCPprimary;
import org.synorel.ibt.delivery.server.controller.common.CPemailAlertData;
import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  HeartbeatThread establishes a heartbeat with the server, sends CacheProxy status information to the server
 *  on a fixed interval, and executes the commands the server returns, such as refreshing packages, uploading logs
 *  or shutting down.
 *
 */
class CPHeartbeat extends Thread {

    private static final Logger      LOG                       = LoggerFactory.getLogger(CPHeartbeat.class);

    /**
     * The proxy whose status is reported and on which every server command acts.
     */
    protected CacheProxy             cp;

    // time interval between heartbeats
    private long                     interval;

    // keeps track of the number of heartbeats since last reset
    private int                      heartbeatCounter          = 1;

    // for lock and notification
    private final String             threadStartLockVar        = "threadStartLockVar";
    // set when thread is running
    private AtomicBoolean            hbRunning                 = new AtomicBoolean(false);

    // for sleep interval
    private final String             sleepMonitor              = "sleepMonitor";

    // flag to shutdown the heartbeat thread (independent of whole CacheProxy)
    private AtomicBoolean            hbShutdown                = new AtomicBoolean(false);

    /**
     * Snapshot of status entries not yet posted to the server, rebuilt by setStatusForHeartbeat
     * each cycle; buildHeartbeatArguments copies their status objects into the arguments and run
     * marks them posted after a successful send.
     */
    private LinkedList<CPStatusPostedState > statusForServer           = new LinkedList<CPStatusPostedState >();

    /**
     * Same kind of snapshot for the direct posting path; run only reads it when direct posting is
     * configured.
     */
    private LinkedList<CPStatusPostedState > statusForDirect           = new LinkedList<CPStatusPostedState >();

    /**
     * Last upload-pending text posted as a status event, kept static so it is shared by all
     * instances; the same text is not posted twice in a row.
     */
    private static String            cpLastSubstatus           = "";

    /**
     * Counts cycles where the proxy is not marked connected but the realtime check says it is;
     * reset to zero on any connected cycle and otherwise only logged.
     */
    private int                      timeoutCount;

    /**
     * Set once the large message queue alert has gone out and never cleared here, so that alert is
     * sent at most once per instance.
     */
    private boolean                  largeQueAlertSent;

    /**
     * Starts at construction time and is then advanced by interval per successful send rather than
     * read from the clock; it travels in the LSisCPprimary entry.
     */
    private long                     lastSuccessHeartBeatTime  = Calendar.getInstance().getTimeInMillis();

    /**
     * Pending argument list, replaced with an empty list only after a successful send, so a failed
     * send leaves it for retry; when built by buildHeartbeatArguments index 0 holds the
     * LSisCPprimary entry, which emailAlert depends on.
     */
    private ArrayList<Object>        heartbeatArgument         = new ArrayList<>();

    /**
     * Constructor initializes the heartbeat thread
     *
     * @param cp
     *            instance
     * @param interval
     *            time interval between heartbeats
     */
    CPHeartbeat(CacheProxy cp, long interval) {
        this.cp = cp;
        this.interval = interval;
        // Named so this thread can be picked out in logs and thread dumps.
        this.setName("CacheProxyHeartbeatThread");
    }

    /**
     * Starts the heartbeat thread
     *
     * @param waitTime
     * @throws Exception
     */
    public void startup(long waitTime) throws Exception {
        // run sets hbRunning and notifies under the same lock, so checking the flag inside the
        // lock means a notification sent before wait begins is not missed.
        this.start();
        // now wait for thread to run
        synchronized (threadStartLockVar) {
            if (!hbRunning.get()) {
                LOG.info("Waiting for heartbeat thread to start running");
                // Waits at most waitTime ms and then returns even if the thread has not started;
                // by Object.wait rules a waitTime of 0 waits without limit.
                threadStartLockVar.wait(waitTime);
                LOG.info("Done waiting for heartbeat thread to start running");
            }
        }
    }

    /**
     * Each loop pass is one heartbeat cycle. Any Throwable from a cycle goes to cp.fatalError but
     * the loop keeps running until hbShutdown is set, and the finally block notifies waiters on
     * the proxy's heartbeat monitor after every pass, failed or not.
     */
    @SuppressWarnings({"PMD.CyclomaticComplexity","PMD.ExcessiveMethodLength","PMD.NcssCount","PMD.AvoidDeeplyNestedIfStmts"})
    public void run() {
        // set the thread to be RUNNING
        LOG.info("Starting heartbeat thread with interval: {}(ms).", interval);
        // Setting the flag and notifying inside the lock guarantees startup either sees the flag
        // or is already waiting when notified.
        synchronized (threadStartLockVar) {
            LOG.info("Notifying anybody that is waiting for heartbeat to start");
            hbRunning.set(true);
            threadStartLockVar.notifyAll();
        }

        while (!hbShutdown.get()) {
            try {
                if (hbShutdown.get()) {
                    break;
                }

                // log the memory usage
                long memMax = Runtime.getRuntime().maxMemory();
                long memFree = Runtime.getRuntime().freeMemory();
                long memTotal = Runtime.getRuntime().totalMemory();
                // Used memory is allocated heap minus its free part; for example 512 MB total with
                // 200 MB free gives 312 MB used.
                long memUsed = (memTotal - memFree);
                LOG.info("MEMORY:max={}, free={}, total={}, used={}", new Object[] {memMax, memFree, memTotal, memUsed });

                // abort if available disk space dropped below MB
                long diskMegaBytes = Native.getAvailableDiskSpaceInMegaBytes(".");
                LOG.info("Available Disk space in MB: " + diskMegaBytes);
                if (diskMegaBytes < CacheProxyConfiguration.getDiskspaceAbortLimitInMB()) {
                    LOG.info("Available Disk space below {}MB, shutdown CP", CacheProxyConfiguration.getDiskspaceAbortLimitInMB());
                    cp.getMainFrame().setWarning("Disk space has dropped below " + CacheProxyConfiguration.getDiskspaceAbortLimitInMB()
                                    + "MB.   The local server is shutting down immediately to prevent loss of candidate data. You must free up additional disk space before restarting.");
                    // Sessions are not waited for here, since running out of disk is treated as
                    // needing an immediate stop.
                    cp.setWaitForSessionsToEnd(false);
                    cp.shutdown(CacheProxyStatus.STATUS_FAILED_MIN_DISKSPACE);
                }

                // Must run before buildHeartbeatArguments, which reads statusForServer to decide
                // which statuses to send.
                setStatusForHeartbeat();

                try {

                    // handle send to direct if enabled
                    if (CacheProxyConfiguration.isPostDirect()) {
                        // Each direct entry is marked right after its own send, so if a later send
                        // throws, entries already sent stay marked and are not repeated next
                        // cycle.
                        for (CPStatusPostedState cpStatusPosted : getStatusForDirect()) {
                            cp.getCommunicationCentral().getStatusCommunication().sendStatusDirect(cpStatusPosted.getStatus());
                            cpStatusPosted.setStatusPostedDirect(true);
                        }
                    }

                    // check whether we should try to refresh the server URL list
                    if(!cp.isConnected()){
                        if ("true".equals(System.getProperty("ibt.server.loadbalancer.F5"))) {
                            LOG.info("F5 request refreshed server ");
                            cp.getCommunicationCentral().refreshURLs();
                        }
                        else if (!cp.isConnectedRealtime()) {
                            LOG.info("None F5 request refreshed server.");
                            cp.getCommunicationCentral().refreshURLs();
                        }
                        else {
                            LOG.info("Seems CP is experiencing slow internet connection...");
                            LOG.info("timeoutCount = {}", timeoutCount);
                            timeoutCount++;
                            cp.getCommunicationCentral().setServerURL(CacheProxyConfiguration.getCodeBase());
                        }
                    }
                    else {
                        timeoutCount = 0;
                    }

                    // heartbeat supports retry. If previous attempt to send failed it will still have the arguments here
                    if (heartbeatArgument.size() == 0) {
                        // A fresh list is built only after the previous one was sent; building
                        // records the download status baseline and resets statistics, so
                        // rebuilding on a retry would drop those already taken.
                        heartbeatArgument = buildHeartbeatArguments();
                    } else {
                        LOG.info("unsent last heartbeat due to slow network.");
                    }

                    // now send the arguments
                    String fullVersion = "";
                    fullVersion = fullVersion + ServerUtility.getSystemVersionId();
                    LOG.info("FULL version:" + fullVersion);
                    // Blocks on the server call; if it throws, the rest of this try is skipped,
                    // leaving heartbeatArgument intact for resend and status entries unmarked.
                    CacheProxyCommand command = cp.getStateCommunication().heartbeat("" + fullVersion, heartbeatArgument.toArray());
                    heartbeatCounter++;
                    cp.setConnected(true);
                    LOG.info("lastSuccessHeartBeatTime = {}", lastSuccessHeartBeatTime);
                    // Advanced by a fixed step, not the clock: with interval 60000 and a start
                    // time S, two successful sends give S + 120000 no matter how long the calls
                    // took.
                    lastSuccessHeartBeatTime += interval;
                    // The sent list is kept so status entries can be matched against exactly what
                    // went out, and the pending list is emptied so the next cycle builds a new
                    // one.
                    ArrayList<Object> sentArguments = heartbeatArgument;
                    heartbeatArgument = new ArrayList<>();

                    // Make sure CP results collector is started automatically
                    try {
                        // Attempted on every successful cycle; a failure to start only logs, so
                        // the server's command is still processed.
                        cp.getResultsCollector().startResultsCollector();
                    } catch (CacheCommunicationException e) {
                        LOG.warn("Cannot start resultscollector reason:\n", e);
                    }

                    // set all status for server posted state to posted
                    for (CPStatusPostedState cpStatusPosted : getStatusForServer()) {
                        // Statuses are marked posted only after the server accepted the heartbeat
                        // and only when carried in the sent arguments, so others stay queued.
                        if (containsSame(sentArguments, cpStatusPosted.getStatus())) {
                            cpStatusPosted.setStatusPostedToServer(true);
                        }
                    }

                    // Purge local server messages that are already sent
                    cp.getLocalServerManager().purgePostedMessageQueue();
                    // Refreshes the on-screen message count after the purge.
                    cp.getMainFrame().setMessageStatus(LSMessageQueue.getInstance().getQueueSize());

                    // call the processing
                    executeCommand(command);

                    // update the keychain if it is dirty
                    if (cp.getLocalServerManager().getSecretKey().isDirty()) {
                        // Rewritten only when flagged dirty, so an unchanged keychain is not
                        // rewritten every cycle.
                        cp.getLocalServerManager().rewriteKeyChain();
                    }

                    // check if this is a good time to start downloading packages
                    if (System.currentTimeMillis() - cp.getLastActivityTime() > CacheProxyConfiguration.getQuietTimeBeforeLazyDownload()
                                    && !cp.getCache().arePackageDownloadQueuesEmpty()) {
                        // if test sessions are in progress do NOT enable lazy downloading
                        if (cp.areTestSessionsActiveAtSite()) {
                            // Reached only when the configured quiet time has passed since the
                            // last activity and download queues are non-empty; for example with a
                            // 300000 ms quiet time, activity six minutes ago passes that test, and
                            // active sessions still turn lazy download off.
                            LOG.info("Lazy download not allowed because test sessions are active at the site");
                            cp.getCache().setLazyDownloadAllowed(false);
                        } else {
                            LOG.info("Lazy download is allowed because no test sessions are active at the site");
                            cp.getCache().setLazyDownloadAllowed(true);
                        }
                    }
                } catch (ShutdownCommandReceived scr) {
                    LOG.info("CPHeartBeat : Received shutdown response when POST'ing status");
                    // A stop the server sends back while status is being posted; the proxy is
                    // stopped with the stopping-server status.
                    cp.shutdown(CacheProxyStatus.STATUS_STOPPING_SERVER);
                } catch (CPFatalCommunicationException e) {
                    // A version mismatch is rethrown as its cause, so the outer Throwable handler
                    // reports it through fatalError with the error status already set.
                    if (e.getCause() != null && e.getCause() instanceof VersionMismatchException) {
                        cp.setWaitForSessionsToEnd(true);
                        cp.setStatus(CacheProxyStatus.STATUS_ERROR);
                        throw e.getCause();
                    }
                    // Any other fatal communication failure blocks results upload and runs a safe
                    // shutdown on a separate daemon thread, so this thread is not held while
                    // sessions finish; the break still runs the finally notification.
                    LOG.error("Non-recoverable error on heartbeat, perform safe shutdown", e);
                    cp.setShutdownMessage(e.getMessage());
                    cp.setResultsUploadAllowed(false);
                    cp.setWaitForSessionsToEnd(true);
                    Thread shutdownThread = new Thread("HBFatalExceptionSafeShutdown") {
                        public void run() {
                            cp.shutdown(CacheProxyStatus.STATUS_STOPPING_SERVER);

                        }
                    };
                    shutdownThread.setDaemon(true);
                    shutdownThread.start();
                    break;
                } catch (CacheCommunicationException e) {

                   // if the cause is a serialization version mismatch, the server and CP are running two different versions
                    if (e.getCause() != null && e.getCause().getMessage() != null
                                    && e.getCause().getMessage().indexOf("local class incompatible: stream classdesc serialVersionUID")
                                                    > -1) {
                        // Recognised by the Java serialization message in the cause; after
                        // fatalError, execution still falls through to the warning and disconnect
                        // below.
                        LOG.error("This exception indicates version mismatch between server and CP");
                        cp.setWaitForSessionsToEnd(true);
                        cp.setStatus(CacheProxyStatus.STATUS_ERROR);
                        cp.fatalError("Error executing heartbeat commands, wait for candidates to complete and shutdown\n" + e.getMessage(),
                                        e);
                    }
                    LOG.warn("Failed to send heartbeat:\n", e);
                    LOG.trace("Failed to send heartbeat, request refreshed server URLs:", e);
                    // Marking disconnected sends the next cycle down the URL refresh path above,
                    // and because heartbeatArgument is not cleared the same list is resent.
                    cp.setConnected(false);
                }

                // housekeeping
                purgedPostedStatus();
                // This housekeeping runs whether or not the send succeeded; purgedPostedStatus
                // removes only entries already marked posted.
                cp.getMainFrame().setUploadStatus(CacheProxy.isUploadComplete());
                cp.getMainFrame().setMessageStatus(LSMessageQueue.getInstance().getQueueSize());

                // now wait for a heartbeat interval or a wakeup
                synchronized (sleepMonitor) {
                    // Waits up to interval ms; a notify from wakeUp or shutdownHeartbeat ends the
                    // wait early and the next cycle starts at once.
                    sleepMonitor.wait(interval);
                }

            } catch (Throwable t) {
                // Catches anything a cycle throws, including the rethrown version mismatch, asks
                // the proxy to wait for sessions and reports through fatalError, without leaving
                // the loop.
                cp.setWaitForSessionsToEnd(true);
                if (t.getCause() instanceof VersionMismatchException) {
                    cp.setStatus(CacheProxyStatus.STATUS_ERROR);
                }
                cp.fatalError("Error executing heartbeat commands, wait for candidates to complete and shutdown\n" + t.getMessage(), t);
            } finally {
                // Waiters on this monitor are woken after every pass, so they can observe that one
                // heartbeat attempt completed.
                synchronized (cp.getHeartbeatNotifyMeWhenDone()) {
                    cp.getHeartbeatNotifyMeWhenDone().notifyAll();
                }
            }
        }

        LOG.info("Heartbeat thread terminating.");
    }

    /**
     * Rebuilds both snapshots from the proxy's shared status queue: the server list takes entries
     * not yet posted to the server, and the direct list takes entries not yet posted directly when
     * direct posting is on. Each list then may get a new entry for the current status. Those new
     * entries are not added to the proxy queue, so they are not tracked across cycles and are
     * recreated as needed.
     */
    private void setStatusForHeartbeat() {
        statusForServer.clear();
        statusForDirect.clear();
        for (CPStatusPostedState cpStatusPostedState : cp.getStatusQueue()) {
            if (!cpStatusPostedState.isStatusPostedToServer()) {
                statusForServer.add(cpStatusPostedState);
            }
            if (CacheProxyConfiguration.isPostDirect() && !cpStatusPostedState.isStatusPostedDirect()) {
                statusForDirect.add(cpStatusPostedState);
            }
        }
        addCurrentStatusToListIfNecessary(statusForServer);
        addCurrentStatusToListIfNecessary(statusForDirect);
    }

    /**
     * Appends the current status when the list is empty, when its last status is not equal to the
     * current one, or when the proxy asks for status to be sent; if the last status equals the
     * current one and no send is requested, nothing is added.
     */
    private void addCurrentStatusToListIfNecessary(LinkedList<CPStatusPostedState> statusList) {
        if (statusList.size() == 0 || !statusList.getLast().getStatus().equals(cp.getStatus()) || cp.isSendStatus()) {
            statusList.add(new CPStatusPostedState(cp.getStatus()));
        }
    }

    private List<CPStatusPostedState> getStatusForServer() {
        return statusForServer;
    }

    private List<CPStatusPostedState> getStatusForDirect() {
        return statusForDirect;
    }

    /**
     * Compares by reference, not equals, so a status counts as sent only if that exact object was
     * placed in the argument list; an equal but distinct object does not match.
     */
    private static boolean containsSame(List<Object> list, Object item) {
        for (Object o : list) {
            if (o == item) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes queue entries that reached the server and, when direct posting is on, were also
     * posted directly. Removals are collected first and applied after the loop so the queue is not
     * changed while it is being iterated.
     */
    private void purgedPostedStatus() {
        ArrayList<CPStatusPostedState> statusToRemove = new ArrayList<CPStatusPostedState>();
        for (CPStatusPostedState cpStatusPosted : cp.getStatusQueue()) {
            if (cpStatusPosted.isStatusPostedToServer()) {
                if (CacheProxyConfiguration.isPostDirect()) {
                    if (cpStatusPosted.isStatusPostedDirect()) {
                        statusToRemove.add(cpStatusPosted);
                    }
                } else {
                    statusToRemove.add(cpStatusPosted);
                }
            } 
        }
        for (CPStatusPostedState removeStatus : statusToRemove) {
            cp.getStatusQueue().remove(removeStatus);
        }
    }

    /**
     * Builds the ordered argument list: index 0 is the primary flag with the last success time,
     * followed by unposted statuses, then an optional download status, statistics and package list
     * request, and finally the local server message queue. Several steps change shared state as
     * they go.
     */
    private ArrayList<Object> buildHeartbeatArguments() throws Exception {
        ArrayList<Object> data = new ArrayList<>();

        Boolean flag = cp.isPrimary();
        // A null primary state is sent as a blank flag, true as "Y" and false as "N".
        String flagString = (flag == null ? "" : (flag.booleanValue() ? "Y" : "N"));
        data.add(new LSisCPprimary(flagString, lastSuccessHeartBeatTime));
        LOG.debug("lastSuccessHeartBeatTime added: {}.", lastSuccessHeartBeatTime);

        // add status from previous repost attempts and current status
        for (CPStatusPostedState cpStatusPosted : getStatusForServer()) {
            data.add(cpStatusPosted.getStatus());
        }

        // add package download status if it has changed since last post
        PackageDownloadStatus pds = cp.getDownloadStatus();
        // Sent only when non-empty and different from the last sent value; the stored clone
        // becomes the baseline for the next comparison.
        if (pds != null && !pds.isStatusEmpty() && !pds.equals(cp.getPreviousDownloadStatus())) {
            LOG.info("Setting package download status: {}", pds);
            cp.setPreviousDownloadStatus((PackageDownloadStatus) pds.clone());
            data.add(pds);
        }

        // With a configured count of 10, statistics go into every tenth freshly built list, since
        // run increments the counter after each successful send and this block resets it to 0; a
        // clone failure still resets the counter.
        if (heartbeatCounter >= CacheProxyConfiguration.getStatisticsHeartBeatCount() && cp.getStatsWrapper() != null) {
            try {
                data.add(cp.getStatsWrapper().getStatsObjectAndReset());
            } catch (CloneNotSupportedException e) {
                LOG.warn("Failed to clone statistics object for sending on heartbeat", e);
            }
            heartbeatCounter = 0;
        }

        // Asks for a fresh package list once more than the configured frequency has passed since
        // the last list was handled; handleRefreshPackages updates that time.
        if (System.currentTimeMillis() - cp.getLastPackageListDownloadTime() > CacheProxyConfiguration.getPackageDownloadFrequency()) {
            data.add(new RefreshPackageListRequest());
        }

        try {
            /*
             * report how many appointments are still pending upload, posting a status event only when the
             * text changes
             */
            int numberOfCandidatePending = LocalServerUploadManager.getInstance().totalPendingCandidateCount();
            String msg = "";
            // For example 1 pending gives "1 Appt upload pending" and 3 gives "3 Appts upload
            // pending".
            if (numberOfCandidatePending == 0) {
                msg = "All Appts uploaded.";
            } else {
                msg = numberOfCandidatePending + " Appt" + (numberOfCandidatePending == 1 ? "" : "s") + " upload pending";
            }
            // Posted only when disconnected mode is supported and the text differs from the last
            // one posted, so a steady count adds no new event.
            if (CacheProxy.supportDisconnectedMode() && !cpLastSubstatus.equals(msg)){
                LSMessageQueue.getInstance().postMessage(new LSCPStatusEvent(msg));
                cpLastSubstatus = msg;
            }
        } catch (RuntimeException e) {
            LOG.warn("Unable to collect local server messages", e);    
        }
        

        // if queue file size exceeds limit, send email
        try {
            // The alert goes through the two-argument emailAlert, which places it at the front of
            // the message queue, and the flag stops it from repeating.
            if (!largeQueAlertSent && LSMessageQueue.getInstance().getQueueFileSize() > CacheProxyConfiguration.getMessagesSizeLimit()){
                LOG.info("sending large message queue alert.");
                emailAlert(cp.getSitecode() + " has large message queue to upload", "size = " + LSMessageQueue.getInstance().getQueueFileSize());
                largeQueAlertSent = true;
            }

            cp.getMainFrame().setMessageStatus(LSMessageQueue.getInstance().getQueueSize());
            LSStatusMessages msgQueue = cp.getLocalServerManager().getLocalServerMessageQueue();
            LOG.info("Sending messages, queue size = {}", msgQueue.getMessages() == null ? "null" : msgQueue.getMessages().size());
            for (Object lm : msgQueue.getMessages()) {
                LOG.info("msg in heartbeat:" + lm.toString());
            }
            // Added last; if collecting it throws a RuntimeException, the list is sent without it.
            data.add(msgQueue);
        } catch (RuntimeException e) {
            LOG.warn("Unable to collect local server messages", e);    
        }
        
        return data;
    }


    /**
     * Dispatches on the command's runtime type and does the proxy-side work for it. It then calls
     * the command's own execute for every non-null command, so members of a multiple-command batch
     * each run that way too, in order, before the batch itself.
     */
    @SuppressWarnings("unchecked")
    protected void executeCommand(CacheProxyCommand command) throws CacheException {
        if (command != null) {
            if (command instanceof CacheProxyImmediateShutdown) {
                LOG.warn("Heartbeat received immediate shutdown command.");
                // not allowed to upload but remove packages
                cp.setResultsUploadAllowed(false);
                cp.setWaitForSessionsToEnd(false);
                cp.setShutdownMessage("Server initiated immediate shutdown");
                // if it is clearcache, package file need to be deleted
                if (((CacheProxyImmediateShutdown) command).isClearCache()) {
                    // With clear cache, the in-memory package map is reset and each file in
                    // packageCache under the results directory is deleted, or marked for deletion
                    // at JVM exit if that fails; listFiles returns null when the directory is
                    // missing, and then nothing is deleted.
                    File pkgFileDir = new File(CacheProxyConfiguration.getResultsDirectory(), "packageCache");
                    ContentCacheFileManager.resetPkgMap();
                    File[] pkgFiles = pkgFileDir.listFiles();
                    if (pkgFiles != null) {
                        for(File f : pkgFiles){
                            if( !f.delete() ){                     //Try to delete
                                f.deleteOnExit();                   //If failed, delete on exit
                            }    
                        } 
                    }
                }
                // Unlike the safe shutdown below, this runs on the heartbeat thread itself.
                cp.shutdown(CacheProxyStatus.STATUS_STOPPING_SERVER);
            } else if (command instanceof CacheProxySafeShutdown) {
                CacheProxySafeShutdown cmd = (CacheProxySafeShutdown) command;
                LOG.warn("Heartbeat received safe shutdown command: {}", cmd.getShutdownMessage());
                cp.setWaitForSessionsToEnd(true);
                cp.setShutdownMessage(cmd.getShutdownMessage() != null ? cmd.getShutdownMessage() : "Server initiated safe shutdown");
                // Safe shutdown waits for sessions, so it runs on a daemon thread to keep the
                // heartbeat thread from blocking while they finish.
                Thread shutdownThread = new Thread("CacheProxySafeShutdown") {
                    public void run() {
                        cp.shutdown(CacheProxyStatus.STATUS_STOPPING_SERVER);
                    }
                };
                shutdownThread.setDaemon(true);
                shutdownThread.start();
                
            } else if (command instanceof ReloadPackagesCommand) {
                LOG.info("Heartbeat received ReloadPackagesCommand command to force immediate packages to download");
                // Checked before the refresh branch; a reload performs the same refresh and then
                // enables immediate download if anything is still queued.
                handleRefreshPackages((RefreshPackagesCommand) command);
                if (!cp.getCache().arePackageDownloadQueuesEmpty()) {
                    cp.getCache().setImmediateDownloadAllowed(true);
                }
            } else if (command instanceof RefreshPackagesCommand) {
                LOG.info("Heartbeat received RefreshPackagesCommand command.");
                handleRefreshPackages((RefreshPackagesCommand) command);
            } else if (command instanceof CacheProxyMultipleCommands) {
                LOG.info("Heartbeat received CacheProxyMultipleCommands.");
                @SuppressWarnings("rawtypes")
                Vector cmds = ((CacheProxyMultipleCommands) command).getCommands();
                // A null or empty batch does nothing here, and the batch's own execute still runs
                // afterwards.
                if (cmds != null && cmds.size() > 0) {
                    for (Object subCommand : cmds) {
                        executeCommand((CacheProxyCommand) subCommand);
                    }
                }
            } else if (command instanceof SetStatusCommand) {
                LOG.info("Heartbeat received SetStatusCommand.");
                SetStatusCommand setStatusCommand = (SetStatusCommand) command;
                try {
                    // The appointment must exist locally before its status is updated; any
                    // exception is logged at info level and swallowed, so the command's execute
                    // still runs.
                    if (ServerUtility.getResult1AccessTestSession().getAppointmentData(setStatusCommand.getCandidateId(),
                                setStatusCommand.getRegSysId(), false)
                                    != null) {
                        StatusUpdateData statusData = new StatusUpdateData(setStatusCommand.getCandidateId(),
                                        setStatusCommand.getRegSysId(), setStatusCommand.getStatus());
                        statusData.setSubStatus(setStatusCommand.getSubstatus());
                        statusData.setTestModeCode(13);
                        ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
                        LOG.info("SetStatusCommand: The status {} is updated for [{},{}]", setStatusCommand.getSubstatus(),
                                        setStatusCommand.getCandidateId(), setStatusCommand.getRegSysId());
                    } else {
                        LOG.info("SetStatusCommand: [{},{}] does not exist!", setStatusCommand.getCandidateId(),
                                        setStatusCommand.getRegSysId());
                    }
                } catch (Exception e) {
                    LOG.info("Heartbeat.executeCommand(): Unable to set the status {} for [{},{}].", setStatusCommand.getStatus(),
                                    setStatusCommand.getCandidateId(), setStatusCommand.getRegSysId(), e);
                }
            } else if (command instanceof UploadLogCommand) {
                LOG.info("Heartbeat received UploadLogCommand command.");
                    // There is no local catch here, so an exception from the upload leaves
                    // executeCommand before command.execute runs.
                    CacheProxyDumper.uploadLogsAndScreenCapture(false, cp.getMainFrame(), CacheProxyConfiguration.getSiteCode(),
                                    CacheProxyConfiguration.getCacheProxyID(),
                                    Integer.MAX_VALUE,
                                    CacheProxyConfiguration.getNumberOfLogFilesToUploadDuringHeartbeat());
                    // UnifyCP sites also upload Tomcat logs, passing a blank appointment id for
                    // this command.
                    if (CacheProxyConfiguration.isUnifyCP()) {
                        LOG.info("Is UnifyCP - Heartbeat received UploadLogCommand command.- uploadTomcatLogsUNIFY");
                        CacheProxyDumper.uploadTomcatLogsUNIFY(false, cp.getMainFrame(), CacheProxyConfiguration.getSiteCode(),
                                    CacheProxyConfiguration.getCacheProxyID(), "",
                                    Integer.MAX_VALUE,
                                    CacheProxyConfiguration.getNumberOfLogFilesToUploadDuringHeartbeat(), false);
                    }
                
            } else if (command instanceof XbtUploadLogCommand) {
                LOG.info("Heartbeat received XbtUploadLogCommand command.");
                try {
                    CacheProxyDumper.uploadLogsAndScreenCapture(false, CacheProxy.getInstance().getMainFrame(),
                            CacheProxyConfiguration.getSiteCode(),
                            CacheProxyConfiguration.getCacheProxyID(),
                            Integer.MAX_VALUE,
                            CacheProxyConfiguration.getNumberOfLogFilesToUploadDuringHeartbeat());
                    
                    if (CacheProxyConfiguration.isUnifyCP()) {
                        // This branch passes the command's appointment id, unlike the plain upload
                        // branch.
                        CacheProxyDumper.uploadTomcatLogsUNIFY(false, cp.getMainFrame(), CacheProxyConfiguration.getSiteCode(), 
                            CacheProxyConfiguration.getCacheProxyID(), ((XbtUploadLogCommand)command).getApptId(),
                            Integer.MAX_VALUE, 
                            CacheProxyConfiguration.getNumberOfLogFilesToUploadDuringHeartbeat(), false);
                    }
                    
                    LOG.info("XbtUploadLogCommand command finished.");

                    // when the upload is finished, send an email alert
                    String subject = "xbt uploader finished uploading for CP " + cp.getCacheProxyStartupInfo().getCpId();
                    
                    // After the alert, this heartbeat thread sleeps for the configured XBT
                    // interval, delaying the next cycle by that much; any failure in this branch
                    // is only logged.
                    cp.emailXBTuploadAlert(cp.getCacheProxyStartupInfo(), subject);
                    Thread.sleep(cp.getXbtUploadLogCpInterval());                    
                } catch (Exception e) {
                    LOG.error("failed to upload log and screen capture:\n ", e);
                }
            } else if (command instanceof ExecuteTaskCommand) {
                LOG.info("Heartbeat received ExecuteTaskCommand command.");
                LOG.info("ExecuteTaskCommand command finished.");
            }

            // Runs after the type-specific work for every non-null command, including
            // ExecuteTaskCommand, whose branch only logs.
            command.execute();
        }
    }

    /**
     * Applies a package list from the server: it rewrites the keychain and stores the list,
     * turning a failure of either into CacheException. It then queues for download those packages
     * whose data is available on the server and reports the others as unavailable. Finally it
     * fetches package key info and roster data, where failures are only logged.
     */
    private void handleRefreshPackages(RefreshPackagesCommand command) throws CacheException {
        // update the keychain
        try {
            cp.getLocalServerManager().rewriteKeyChain();
        } catch (Exception e2) {
            LOG.warn("Exception while updating keychain:\n", e2);
            throw new CacheException("Exception while updating keychain:" + e2, e2);
        }

        HashMap<String, PackageDataCP> cacheList = command.getPackageList();
        LOG.info("Package list contains {} package(s)", cacheList.size());

        try {
            cp.getLocalServerManager().storePackageList(cacheList);
        } catch (IOException e1) {
            LOG.warn("Exception storing package list to file:\n", e1);
            throw new CacheException("Failed to store package list to file", e1);
        }

        // For example, a list of three packages with one not on the server yields one unavailable
        // notification and two downloads.
        HashMap<String, PackageDataCP> validPkgList = new HashMap<String, PackageDataCP>();
        for (String packageID : cacheList.keySet()) {
            PackageDataCP packageData = cacheList.get(packageID);
            if (!packageData.isDataAvailableOnServer()) {
                cp.notifyPackageNotAvailableOnServer(packageData.getId());
            } else {
                validPkgList.put(packageID, packageData);
            }
        }

        ArrayList<PackageDataCP> pkgsToDownload = new ArrayList<PackageDataCP>(validPkgList.values());
        cp.addPackagesToDownloadStatusHandler(pkgsToDownload);
        // Recorded before the download starts, so buildHeartbeatArguments stops requesting a list
        // until the configured frequency has passed again.
        cp.setLastPackageListDownloadTime(System.currentTimeMillis());
        cp.getCache().download(pkgsToDownload);

        // download pkg info
        try {
            cp.getLocalServerManager().downloadPkgKeyInfo(cacheList);
        } catch (Exception e) {
            LOG.warn("Exception while downloading package info map", e);
        }

        // download the latest roster data
        try {
            cp.getLocalServerManager().downloadLocalServerData(null);
        } catch (Exception e) {
            LOG.warn("Exception while downloading latest roster data", e);
        }
    }

    /**
     * The flag is set before the wakeup, so the woken loop sees it at its next check instead of
     * waiting out the interval; a cycle already in progress finishes first.
     */
    public void shutdownHeartbeat() {
        hbShutdown.set(true);
        wakeUp();
    }
    
    /**
     * No flag is stored, so a call made while the loop is not waiting has no later effect.
     */
    public void wakeUp() {
        synchronized (sleepMonitor) {
            LOG.info("Waking up heartbeat");
            sleepMonitor.notifyAll();
        }
    }

    /**
     * Returns the counter that buildHeartbeatArguments compares with the statistics count.
     */
    public int getNextHeartbeatCount() {
        return heartbeatCounter;
    }

    /**
     * Splices a CPemailAlertData at index 1 of the pending arguments so it goes out with the next
     * heartbeat. If nothing is pending, a list is built and the alert inserted. If a pending list
     * already holds an alert at index 1, only that alert's end time moves to time, merging
     * repeated alerts into one range; otherwise the new alert is inserted. The primary entry's
     * timestamp is refreshed in every case that reaches it.
     */
    public void emailAlert(String subject, String body, String time) {
        CPemailAlertData ead = new CPemailAlertData();
        ead.setSubject(subject);
        ead.setEmailText(body);
        
        if (heartbeatArgument.size() == 0){
            try {
                heartbeatArgument = buildHeartbeatArguments();
            } catch (Exception e) {
                LOG.info("emailAlert exception\n:", e);
            }
            heartbeatArgument.add(1, ead);
            ead.setStartTime(time);
            ead.setEndTime(time);
        }
        
        // With only the primary entry there is no element at index 1 to inspect, so the method
        // returns.
        if (heartbeatArgument.size() == 1){
            LOG.error("Exception: this is impossible");
            return;
        }

        // The cast depends on index 0 being the LSisCPprimary entry placed by
        // buildHeartbeatArguments; its timestamp is brought up to the latest success time.
        LSisCPprimary lsi = (LSisCPprimary) heartbeatArgument.get(0);
        lsi.setTimestamp(lastSuccessHeartBeatTime);
        
        LOG.info("lastSuccessHeartBeatTime = {}", lastSuccessHeartBeatTime);
        
        // For example, alerts at times t1 and then t2 before a send leave one entry spanning t1 to
        // t2.
        if(heartbeatArgument.get(1) != null && heartbeatArgument.get(1) instanceof CPemailAlertData ){
            CPemailAlertData email = (CPemailAlertData)heartbeatArgument.get(1);
            email.setEndTime(time);
        }else{
            heartbeatArgument.add(1, ead);
            ead.setStartTime(time);
            ead.setEndTime(time);
        }

    }

    
    public void emailAlert(String subject, String body) {
        EmailAlertData ead = new EmailAlertData();
        ead.setSubject(subject);
        ead.setEmailText(body);
        // Queued at the front of the local server message queue rather than in the pending
        // arguments, so it goes out with the message queue ahead of earlier messages.
        LSMessageQueue.getInstance().postMessageToFront(ead);
    }

}
