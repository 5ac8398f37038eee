/*
 * Keeps server exception records grouped by candidate id in one static Hashtable shared by every
 * instance, and runs a background thread that resets stuck appointments. setExceptionData appends
 * a record numbered one past the candidate's current last record, and lookups and deletes match on
 * that number. Building an instance starts the status thread when the cache option is MASTER or
 * BACKUP-MASTER and the update interval is positive. Each pass checks the last record of every
 * candidate. If that appointment is still running, the thread updates it to status 33 with
 * sub-status "System Exception" and stamps the reset status on all of that candidate's records.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.server.common.paramdata.ServerExceptionData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.system.server.startup.SystemStartupInitializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.registration.StatusBroker;

public class ExceptionList implements Serializable {
    private static final Logger Log = LoggerFactory.getLogger(ExceptionList.class);
    /**
     * Static, so all instances and the status thread share it. Hashtable locks single map
     * operations, but the ArrayList values are plain lists with no locking of their own.
     */
    private static final Hashtable<String, ArrayList<ServerExceptionData>> EXCEPTION_LIST = new Hashtable<String, ArrayList<ServerExceptionData>>();

    public ExceptionList() {
        // Every construction calls this, so each new instance can start one more status thread
        // when the conditions hold.
        startStatusUpdateThread();
    }

    public void clearException() {
        EXCEPTION_LIST.clear();
    }

    /**
     * Returns null, not an empty array, when the candidate is unknown or has no records left.
     */
    public ServerExceptionData[] getExceptionData(String candidateId) {
        ArrayList<ServerExceptionData> list = EXCEPTION_LIST.get(candidateId);
        ServerExceptionData[] resultList = null;
        if (list != null && list.size() > 0) {
            resultList = new ServerExceptionData[list.size()];
            list.toArray(resultList);

        }
        return resultList;
    }

    /**
     * Linear search that returns the first record with a matching index, or null.
     */
    public ServerExceptionData getExceptionData(String candidateId, int index) {
        ArrayList<ServerExceptionData> list = EXCEPTION_LIST.get(candidateId);
        if (list != null && list.size() > 0) {
            for (ServerExceptionData data : list) {
                if (data.getExceptionIndex() == index) {

                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Order follows Hashtable iteration, not insertion order. Returns null when no candidate has
     * any record.
     */
    public ServerExceptionData[] getAllExceptionData() {

        Iterator iterator = EXCEPTION_LIST.values().iterator();
        ArrayList<ServerExceptionData> list = new ArrayList<ServerExceptionData>();
        while (iterator.hasNext()) {
            list.addAll((ArrayList) iterator.next());
        }

        ServerExceptionData[] resultList = null;
        if (list.size() > 0) {
            resultList = new ServerExceptionData[list.size()];
            list.toArray(resultList);
        }

        return resultList;
    }

    /**
     * A candidate's first record keeps the index it arrived with, and so does a record added to a
     * list emptied by deletes. Later records get last index + 1. For example, with records 1, 2
     * and 3 present, a new record gets 4. After deleting 3, the next one gets 3 again.
     */
    public void setExceptionData(ServerExceptionData data) {
        ArrayList<ServerExceptionData> list = EXCEPTION_LIST.get(data.getCandidateId());
        if (list == null) {
            list = new ArrayList<ServerExceptionData>();
            EXCEPTION_LIST.put(data.getCandidateId(), list);
        } else if (list.size() > 0) {
            ServerExceptionData lastData = list.get(list.size() - 1);
            int exceptionIndex = lastData.getExceptionIndex() + 1;
            data.setExceptionIndex(exceptionIndex);
        }
        list.add(data);
    }

    /**
     * Removes only the first record with that index and does nothing if none matches. The
     * candidate's list stays in the map even when it becomes empty.
     */
    public void deleteExceptionData(String candidateId, int index) {
        ArrayList<ServerExceptionData> list = EXCEPTION_LIST.get(candidateId);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ServerExceptionData data = list.get(i);
                if (data.getExceptionIndex() == index) {

                    list.remove(i);
                    return;
                }
            }
        } else {
            return;
        }
    }

    public void startStatusUpdateThread() {
        // This check decides only whether to start the thread; the loop in run repeats it on every
        // pass, so changing these properties later stops the thread.
        if ((ServerProperties.getCacheOption().equals("MASTER")
                || ServerProperties.getCacheOption().equals("BACKUP-MASTER"))
                && ServerProperties.getStatusUpdateInterval() > 0) {
            new StatusUpdate().start();
        }
    }

    class StatusUpdate extends Thread {
        public void run() {
            // Registered under the fixed name "STATUS_UPDATE" and removed once the loop ends.
            SystemStartupInitializer.registerThread("STATUS_UPDATE", Thread.currentThread());
            while ((ServerProperties.getCacheOption().equals("MASTER")
                    || ServerProperties.getCacheOption().equals("BACKUP-MASTER"))
                    && ServerProperties.getStatusUpdateInterval() > 0) {
                Log.info("StatusUpdate: status update is started");
                Result1AccessTestSessionIF result1Access = ServerUtility.getResult1AccessTestSession();
                // Copies the Hashtable's values so the pass does not walk the live view while
                // other threads add candidates; the inner lists are still shared.
                Collection<ArrayList<ServerExceptionData>> exceptionDataList = new ArrayList<ArrayList<ServerExceptionData>>(
                        EXCEPTION_LIST.values());
                for (ArrayList<ServerExceptionData> list : exceptionDataList) {
                    if (list.size() > 0) {
                        ServerExceptionData lastData = list.get(list.size() - 1);
                        // Only the candidate's last record decides. A reset status of 0 marks a
                        // candidate not yet handled, and the branches below overwrite it with 33
                        // or with the appointment's current status code.
                        if (lastData.getResetStatus() == 0 && lastData.getStatus() == StatusBroker.STATUS_CODE_TEST_RUNNING) {
                            try {
                                TestAppointmentData data = result1Access.getAppointmentData(lastData.getCandidateId(),
                                        lastData.getRegistrationSystemId(), false);
                                // The appointment is re-read so the status is changed only while
                                // the result store also still reports the test as running.
                                if (data.getStatusCode() == StatusBroker.STATUS_CODE_TEST_RUNNING) {
                                    StatusUpdateData statusData = new StatusUpdateData(lastData.getCandidateId(),
                                            lastData.getRegistrationSystemId(), 33);
                                    statusData.setSubStatus("System Exception");
                                    statusData.setTestModeCode(11);
                                    result1Access.updateAppointmentStatus(statusData);

                                    for (ServerExceptionData expData : list) {
                                        // Putting 33 into each record's reset status makes the
                                        // check above skip this candidate on later passes.
                                        expData.setResetStatus(33);
                                    }
                                    Log.info("StatusUpdate: status has been successuly reset to 33 for "
                                            + lastData.getCandidateId());
                                } else {
                                    for (ServerExceptionData expData : list) {
                                        expData.setResetStatus(data.getStatusCode());
                                    }
                                }
                            } catch (Throwable e) {
                                // Any failure, including a null appointment, leaves the reset
                                // status at 0 and bumps every record's retry counter, so the next
                                // pass tries again.
                                Log.error("{}", "StatusUpdate: error to update status for " + lastData.getCandidateId());
                                for (ServerExceptionData expData : list) {
                                    expData.incSetStatusRetryCount();
                                }
                            }
                        }
                    }
                }
                Log.info("StatusUpdate: status update is ended");
                try {
                    // The interval is read again on every pass. An interrupt only ends the current
                    // sleep, and the loop continues while the conditions still hold.
                    Thread.sleep(ServerProperties.getStatusUpdateInterval());
                } catch (InterruptedException e) {
                    Log.info("StatusUpdate: status updating is interrupted");
                }
            }
            SystemStartupInitializer.removeThread("STATUS_UPDATE");
        }
    }
}
