/*
 * Keeps exception records per candidate id in one static Hashtable that every instance shares, and
 * numbers each new record one past the last record already held for that candidate. Lookups return
 * arrays, which are null when nothing is stored, or single records matched by their index. When
 * the cache option is MASTER or BACKUP-MASTER and the status update interval is positive, a
 * background thread wakes on that interval. It looks at each candidate's newest record, moves an
 * appointment still at status 20 to 33, and records the result on all of that candidate's records.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.synorel.ibt.delivery.server.common.paramdata.ServerExceptionData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.system.server.startup.SystemStartupInitializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExceptionList implements Serializable
{
    private static final Logger logger = LoggerFactory.getLogger(ExceptionList.class);
    /**
     * Static, so every ExceptionList instance shares the same per-candidate exception lists.
     */
    private static final Hashtable<String, ArrayList<ServerExceptionData>> exceptionDataMap =
            new Hashtable<String, ArrayList<ServerExceptionData>>();

    /**
     * Each new instance starts its own status update thread when the cache option and interval
     * allow it.
     */
    public ExceptionList()
    {
        startStatusUpdateThread();
    }

    public void clearException()
    {
        exceptionDataMap.clear();
    }

    /**
     * Gives null, not an empty array, when the candidate has no list or its list is empty. Callers
     * must check for null before using the result.
     */
    public ServerExceptionData[] getExceptionData(String candidateId)
    {
        ArrayList<ServerExceptionData> exceptions = exceptionDataMap.get(candidateId);
        ServerExceptionData[] exceptionDataArray = null;

        if (exceptions != null && exceptions.size() > 0)
        {
            exceptionDataArray = new ServerExceptionData[exceptions.size()];
            exceptions.toArray(exceptionDataArray);
        }
        return exceptionDataArray;
    }

    /**
     * Scans the candidate's list in order and returns the first record whose index matches. Gives
     * null when there is no match or no list.
     */
    public ServerExceptionData getExceptionData(String candidateId, int exceptionIndex)
    {
        ArrayList<ServerExceptionData> exceptions = exceptionDataMap.get(candidateId);

        if (exceptions != null && exceptions.size() > 0)
        {
            for (ServerExceptionData data : exceptions)
            {
                if (data.getExceptionIndex() == exceptionIndex)
                {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * The lists are joined in the Hashtable's iteration order, so records from different
     * candidates are not in insertion order. Gives null when no records are stored at all.
     */
    public ServerExceptionData[] getAllExceptionData()
    {
        Iterator<ArrayList<ServerExceptionData>> exceptionIterator = exceptionDataMap.values().iterator();
        ArrayList<ServerExceptionData> allExceptionData = new ArrayList<ServerExceptionData>();

        while (exceptionIterator.hasNext())
            allExceptionData.addAll(exceptionIterator.next());

        ServerExceptionData[] allExceptionDataArray = null;

        if (allExceptionData.size() > 0)
        {
            allExceptionDataArray = new ServerExceptionData[allExceptionData.size()];
            allExceptionData.toArray(allExceptionDataArray);
        }
        return allExceptionDataArray;
    }

    /**
     * A record that starts a new list keeps the index it arrived with. Any later record gets the
     * last record's index plus one, e.g. a last index of 4 gives 5. If a list exists but all its
     * records were deleted, the incoming index is also kept, because the else branch needs at
     * least one record.
     */
    public void setExceptionData(ServerExceptionData exceptionData)
    {
        ArrayList<ServerExceptionData> exceptions = exceptionDataMap.get(exceptionData.getCandidateId());

        if (exceptions == null)
        {
            exceptions = new ArrayList<ServerExceptionData>();
            exceptionDataMap.put(exceptionData.getCandidateId(), exceptions);
        }
        else if (exceptions.size() > 0)
            exceptionData.setExceptionIndex((exceptions.get(exceptions.size() - 1)).getExceptionIndex() + 1);

        exceptions.add(exceptionData);
    }

    /**
     * Only the first record with a matching index is removed. The candidate's list stays in the
     * map even after it is emptied.
     */
    public void deleteExceptionData(String candidateId, int exceptionIndex)
    {
        ArrayList<ServerExceptionData> exceptions = exceptionDataMap.get(candidateId);

        if (exceptions != null && exceptions.size() > 0)
        {
            for (int i = 0; i < exceptions.size(); i++)
            {
                if ((exceptions.get(i)).getExceptionIndex() == exceptionIndex)
                {
                    exceptions.remove(i);
                    return;
                }
            }
        }
        else
            return;
    }

    /**
     * Each call that passes the check starts a separate thread. Constructing another instance
     * therefore starts another loop over the same shared map.
     */
    public void startStatusUpdateThread()
    {
        if ((ServerProperties.getCacheOption().equals("MASTER") || ServerProperties.getCacheOption().equals("BACKUP-MASTER"))
                        && ServerProperties.getStatusUpdateInterval() > 0)
        {
            ExceptionStatusUpdateThread thread = new ExceptionStatusUpdateThread();
            thread.start();
        }
    }

    class ExceptionStatusUpdateThread extends Thread
    {
        @Override
        public void run()
        {
            // The thread is registered under STATUS_UPDATE here and is removed under the same name
            // once the loop below ends.
            SystemStartupInitializer.registeThread("STATUS_UPDATE", Thread.currentThread());

            // The loop ends, and the thread unregisters, once the cache option is no longer MASTER
            // or BACKUP-MASTER or the interval is 0 or less.
            while ((ServerProperties.getCacheOption().equals("MASTER") || ServerProperties.getCacheOption().equals("BACKUP-MASTER"))
                    && ServerProperties.getStatusUpdateInterval() > 0)
            {
                logger.info("EXCEPTION LIST: status update is started");
                // The lists are copied into a new ArrayList first, so this pass walks a fixed set
                // even while other threads add or remove candidates. The list objects themselves
                // are shared, not copied.
                Iterator<ArrayList<ServerExceptionData>> iterator =
                        new ArrayList<ArrayList<ServerExceptionData>>(exceptionDataMap.values()).iterator();
                // One session is fetched per pass and used for every candidate checked in that
                // pass.
                Result1AccessTestSessionIF result1AccessTestSession = ServerUtility.getResult1AccessTestSession();

                while (iterator.hasNext())
                {
                    ArrayList<ServerExceptionData> exceptions = iterator.next();

                    if (exceptions.size() > 0)
                    {
                        ServerExceptionData data = exceptions.get(exceptions.size() - 1);

                        // Only the newest exception of a candidate decides; status 20 with no
                        // reset yet leads to a check of the appointment.
                        if (data.getResetStatus() == 0 && data.getStatus() == 20)
                        {
                            try
                            {
                                TestAppointmentData test = result1AccessTestSession.getAppointmentData(
                                        data.getCandidateId(), data.getRegistrationSystemId(), false);

                                // The appointment is set to 33 only if it is still 20; any other
                                // status is copied to the exceptions as their reset status, so
                                // they are not checked again.
                                if (test.getStatusCode() == 20)
                                {
                                    result1AccessTestSession.updateAppointmentStatus(data.getCandidateId(),
                                            data.getRegistrationSystemId(),
                                            33,
                                            "System Exception",
                                            null,
                                            11);

                                    for (ServerExceptionData exception : exceptions)
                                        exception.setResetStatus(33);

                                    logger.info("EXCEPTION LIST: status has been successuly reset to 33 for " + data.getCandidateId());
                                }
                                else
                                    for (ServerExceptionData exception : exceptions)
                                        exception.setResetStatus(test.getStatusCode());
                            }
                            catch (Throwable t)
                            {
                                // On any failure, every record of the candidate has its retry
                                // count raised while its reset status stays 0. That keeps the
                                // candidate eligible, so the next pass tries again.
                                logger.error("{}",
                                        "EXCEPTION LIST: error to update status for " + data.getCandidateId());

                                for (ServerExceptionData exception : exceptions)
                                    exception.incSetStatusRetryCount();
                            }
                        }
                    }
                }
                logger.info("EXCEPTION LIST: status update is ended");

                try
                {
                    // The interval is read again on each pass, so a changed value applies from the
                    // next sleep on. An interrupt is only logged, and the loop then rechecks its
                    // condition, so an interrupt alone does not stop the thread.
                    ExceptionStatusUpdateThread.sleep(ServerProperties.getStatusUpdateInterval());
                }
                catch (InterruptedException e)
                {
                    logger.info("EXCEPTION LIST: status updating is interrupted");
                }
            }
            SystemStartupInitializer.removeThread("STATUS_UPDATE");
        }
    }
}
