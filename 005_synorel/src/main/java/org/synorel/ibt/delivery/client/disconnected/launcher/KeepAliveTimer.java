package org.synorel.ibt.delivery.client.disconnected.launcher;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.synorel.ibt.delivery.client.disconnected.DisconnectedLauncherAbstract;
import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the launch service alive with periodic pings and limits how long the launcher may stay
 * open.
 */
public class KeepAliveTimer {
    private static final Logger logger = LoggerFactory.getLogger(KeepAliveTimer.class);

    private DisconnectedLaunchService launchService;
    private DisconnectedLauncherAbstract launcher;
    private Timer timer;

    /**
     * Starts the keep alive timer. Pings the launch service every 45 seconds to keep it alive.
     *
     * If the launcher has been alive for more than five minutes, the timer notifies the launcher that the keep alive
     * window has closed.
     */
    public KeepAliveTimer(DisconnectedLaunchService launchService, DisconnectedLauncherAbstract launcher) {
        this.launchService = launchService;
        this.launcher = launcher;

        timer = new Timer("Disconnected launcher keep alive timer");

        // Fires once at 300000 ms (five minutes); pings start at 45 s and repeat every 45 s, so
        // about six pings happen before the timeout.
        timer.schedule(new TimeoutTask(), 5 * 60 * 1000L);
        timer.schedule(new PingTask(), 45 * 1000L, 45 * 1000L);
    }

    /**
     * Stops the timer.
     */
    void stop() {
        logger.info("Disconnected launcher keep alive timer cancelled");
        // Cancelling the Timer discards both tasks; a cancelled Timer cannot be rescheduled.
        timer.cancel();
    }

    /**
     * Tells the launcher that the keep alive window has closed.
     */
    private class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            logger.info("Launcher app alive longer than {} seconds, so killing it.", Long.valueOf(5 * 60L));
            cancel();
            // The whole timer is cancelled before notifying the launcher, so pings stop too.
            timer.cancel();
            launcher.keepAliveTimeout();
        }
    }

    /**
     * Pings the launch service; if the ping fails, reports a fatal error and cancels this task.
     */
    private class PingTask extends TimerTask {
        @Override
        public void run() {
            try {
                logger.debug("Pinging launch service to keep it alive...");
                launchService.noop();
                logger.debug("Launch service ping returned.");
            } catch (IOException e) {
                launcher.fatalError("Unable to ping launch service", e);
                cancel();
            }
        }
    }
}
