/*
 * Times client-to-server instructions and periodically reports the average delay to the server.
 * The single instance is both a global CF request listener and a TimerTask. notifyRequest records
 * a start time for every ServerInstruction except ClientStarted, keyed by session and request.
 * notifyResponse removes that entry and adds the elapsed milliseconds to a shared moving average.
 * The timer then sends the current average over a lazily created CF session. startup must run
 * first, because it creates the moving average that notifyResponse and run both use.
 */
package org.synorel.ibt.delivery.client.communication;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.cf.client.CFRequestListener;
import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStarted;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.stats.SingleStatsHolder;
import org.synorel.util.statistics.MovingAverageDoubleStatistic;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collect statistics about the communications between the client and CF server
 */
@SuppressWarnings("deprecation")
public class CommunicationStatisticCollector extends TimerTask implements
        CFRequestListener
{

    private final static Logger logger = LoggerFactory
            .getLogger(CommunicationStatisticCollector.class);

    /**
     * Created in startup with the configured window, fed by notifyResponse and read by run, so it
     * is null until startup succeeds.
     */
    private static MovingAverageDoubleStatistic movingAverage;

    private static Timer timer;

    private static CommunicationStatisticCollector instance;

    /**
     * Opened on the first timer run and reused by later runs; shutdown leaves it set.
     */
    private static CFClientSession session;

    /**
     * Lazily creates the single object that startup registers as the listener and schedules as the
     * task, and that shutdown unregisters.
     */
    protected static CommunicationStatisticCollector getInstance()
    {
        if (instance == null) instance = new CommunicationStatisticCollector();
        return instance;
    }

    private CommunicationStatisticCollector()
    {
    }

    public void run()
    {
        try
        {
            // If creating the session throws, the field stays null, so the next scheduled run
            // tries again.
            if (session == null)
            {
                session = CFClientSessionFactory
                        .createSession(AppCentral.getCommunicationCentral()
                                .getServerURL(),
                                false);
            }

            SingleStatsHolder holder = SingleStatsHolder.fromStats(
                    "ibt.client.state.call.elapse", movingAverage);
            logger.debug("Sending stats:{}", holder);
            session.sendRequest(holder);
        }
        catch (Throwable e)
        {
            // Every failure is caught here because a TimerTask that throws would end its Timer
            // thread and stop all later reports.
            logger.error("Failed to post statistics data:{}", e.toString());
        }
    }

    public static void startup()
    {
        logger.debug("Communication Statics Collector starting");
        try
        {
            // With the defaults, the window is 120000 ms (2 minutes) and the interval is 1200000
            // ms (20 minutes), so the first report goes out 20 minutes after startup and another
            // follows every 20 minutes. A non-numeric property throws NumberFormatException before
            // anything is created or registered, so the collector stays inactive.
            long averageWindowMs = Long.parseLong(System.getProperty(
                    "ibt.client.delay.stats.avg.window.ms", "120000"));
            long intervalMs = Long.parseLong(System.getProperty(
                    "ibt.client.delay.stats.interval.ms", "1200000"));
            movingAverage = new MovingAverageDoubleStatistic(averageWindowMs);
            timer = new Timer();
            // The moving average is created above before this registration because notifyResponse
            // feeds it as soon as timed responses arrive.
            CFClientSessionFactory.addGlobalRequestListener(getInstance());
            logger.debug("Registered Comm Stats Collector to listen to CF request.");
            timer.scheduleAtFixedRate(getInstance(), intervalMs, intervalMs);
            logger.debug("Scheduled to send CF stats to server every {}ms.",
                    intervalMs);
        }
        catch (Throwable e)
        {
            logger.error(
                    "Ignored exception starting up CommunicationStatisticsCollector:{}",
                    e.getMessage());
        }
    }

    public static void shutdown()
    {
        try
        {
            // Cancelling the Timer stops future runs, but a run that is already executing still
            // finishes.
            timer.cancel();
            timer = null;

            CFClientSessionFactory.removeGlobalRequestListener(getInstance());
            // A cancelled TimerTask cannot be scheduled again, so clearing the instance lets a
            // later startup get a fresh one from getInstance.
            instance = null;
        }
        catch (RuntimeException e)
        {
            // Shutdown failures are logged and ignored.
            logger.error(
                    "Ignored exception shutting down CommunicationStatisticsCollector:{}",
                    e.getMessage());
        }
    }

    /**
     * Request start times, keyed by session and request, so that the elapsed
     * time can be computed when the response arrives.
     */
    private Hashtable<RequestKey, Long> requestStartTimes = new Hashtable<RequestKey, Long>();

    /**
     * Pairs the session with the request so that the same instruction sent on different sessions
     * is timed separately. equals compares both parts with their own equals. hashCode hashes a
     * string built from them: a session hash of 42 and a request whose text is "X" give the hash
     * of "42/X".
     */
    private class RequestKey
    {
        private CFClientSession session;
        private Serializable request;

        private RequestKey(CFClientSession session, Serializable request)
        {
            this.session = session;
            this.request = request;
        }

        public boolean equals(Object o)
        {
            if (!(o instanceof RequestKey))
            {
                return false;
            }
            RequestKey other = (RequestKey) o;
            return session.equals(other.session)
                    && request.equals(other.request);
        }

        public int hashCode()
        {
            return ("" + session.hashCode() + "/" + request.toString())
                    .hashCode();
        }
    }

    @Override
    public void notifyRequest(CFClientSession session,
            Serializable parameterObject)
    {
        // Only ServerInstructions other than ClientStarted are timed.
        if (parameterObject instanceof ServerInstruction
                && !(parameterObject instanceof ClientStarted))
        {
            // The start time is in milliseconds. A second equal request on the same session that
            // arrives before the first response replaces the earlier start time.
            requestStartTimes.put(new RequestKey(session, parameterObject),
                    new Long(System.currentTimeMillis()));
        }
    }

    @Override
    public void notifyResponse(CFClientSession session,
            Serializable parameterObject, Serializable returnValue)
    {
        // Only ServerInstructions other than ClientStarted are timed.
        if (parameterObject instanceof ServerInstruction
                && !(parameterObject instanceof ClientStarted))
        {
            try
            {
                // Removing the entry both reads it and stops finished requests from piling up. If
                // no start time was recorded, startTime is null and unboxing it throws a
                // NullPointerException, which the catch below logs. For a start at 1000 and a
                // response at 1250, the entry added is 250.
                Long startTime = requestStartTimes.remove(new RequestKey(session,
                        parameterObject));
                long elapsed = System.currentTimeMillis() - startTime;
                movingAverage.addEntry(elapsed);
            }
            catch (RuntimeException e)
            {
                // Swallowed so that a failure in statistics gathering does
                // not affect anything else.
                logger.error("notifyResponse(): Failed:", e);
            }
        }
    }

}
