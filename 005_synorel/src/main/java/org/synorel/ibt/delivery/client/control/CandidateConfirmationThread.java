package org.synorel.ibt.delivery.client.control;

import org.synorel.ibt.plugin.client.ConfirmationDisplay;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the candidate to confirm who they are while the client finishes starting, and notifies
 * the given monitor when the answer is known. If the startup stops waiting first, a later answer
 * no longer counts.
 */
class CandidateConfirmationThread extends Thread {

    private static final Logger logger = LoggerFactory.getLogger(CandidateConfirmationThread.class);

    private final Object completedMonitor;
    private volatile boolean confirmed;
    private volatile boolean waitingStopped;
    private volatile Throwable error;

    CandidateConfirmationThread(Object completedMonitor) {
        super("CandidateConfirmationThread");
        this.completedMonitor = completedMonitor;
    }

    @Override
    public void run() {
        try {
            Object name = AppCentral.getTestState().getItemTokenValue("examinee_name");
            Object id = AppCentral.getTestState().getItemTokenValue("examinee_id");
            int answer = AppCentral.getViewService().getConfirmationDisplay().show(
                    "Please confirm that you are the candidate for this test:\n\n" + name + "\nID: " + id);
            confirmed = (answer == ConfirmationDisplay.OK) && !waitingStopped;
            logger.info("Candidate confirmation answered, confirmed = {}", confirmed);
        } catch (Throwable t) {
            logger.error("Candidate confirmation failed", t);
            error = t;
        }
        synchronized (completedMonitor) {
            completedMonitor.notifyAll();
        }
    }

    /**
     * Called when the startup no longer waits for the answer.
     */
    void stopWaiting() {
        waitingStopped = true;
    }

    boolean isConfirmed() {
        return confirmed;
    }

    Throwable getError() {
        return error;
    }
}
