/*
 * Tracks media uploads that the server has not yet confirmed, with one rollback point per upload,
 * and tells the server when each point opens and closes. setRollbackPoint queues a
 * SetRollbackPoint instruction for the current item index, stores a RollbackPoint and registers it
 * as the upload's listener. When that upload completes, the point queues SetCommitPoint and
 * removes itself. The rollbackPoints list is both the lock and the wait/notify monitor: each add
 * and remove notifies, which wakes callers of waitForNumRollbackPointsToBeBelowThreshold.
 * blockUntilAllCommitted shows a warning display with two progress bars, which the points update
 * as they close, and it returns once a wait thread sees the list empty.
 */
package org.synorel.ibt.delivery.client.control;

import java.util.ArrayList;
import java.util.Iterator;

import org.synorel.ibt.delivery.client.communication.MediaCommunication;
import org.synorel.ibt.delivery.client.communication.MediaCommunicationListener;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetCommitPoint;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetRollbackPoint;
import org.synorel.ibt.plugin.client.ProgressDisplayHandler;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.ibt.plugin.client.WarningDisplay;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RollbackHandler {
    private static final Logger logger = LoggerFactory.getLogger(RollbackHandler.class);

    /**
     * Open points in creation order; every method here synchronizes on this list, and waiters wait
     * on it.
     */
    private ArrayList<RollbackPoint> rollbackPoints = new ArrayList();
    private WarningDisplay warningDisplay;
    /**
     * This handler and the upload handler below are non-null only while blockUntilAllCommitted
     * runs. This bar counts closed points, and the upload bar shows the percent done of the
     * current upload.
     */
    private ProgressDisplayHandler totalProgressHandler;
    private ProgressDisplayHandler uploadProgressHandler;

    RollbackHandler() {
    }

    /**
     * The id is the current item index, so two points set while on the same item share an id. If
     * the total bar is showing, its maximum grows by one so that a point added during the wait is
     * counted: 3 open points plus 1 new one gives a maximum of 4.
     */
    public void setRollbackPoint(MediaCommunication mediaComm) {
        synchronized (this.rollbackPoints) {
            int rollbackId = AppCentral.getTestState().getCurrentItemIndex();
            logger.info("Setting rollback point id, {}, for data id: {}", Integer.valueOf(rollbackId), mediaComm.getDataId());

            AppCentral.getTestStateSynchronizer().addServerInstruction(new SetRollbackPoint(rollbackId));

            RollbackPoint rp = new RollbackPoint(rollbackId);
            this.rollbackPoints.add(rp);
            mediaComm.registerMediaCommunicationListener(rp);
            this.rollbackPoints.notifyAll();
            if (this.totalProgressHandler != null) {
                this.totalProgressHandler.setMaximum(this.totalProgressHandler.getMaximum() + 1);
            }
            return;
        }
    }

    /**
     * Called from RollbackPoint.mediaUploadCompleted. The notify is what lets a waiter see the
     * count fall, and the total bar advances by one for each closed point.
     */
    private void removeRollbackPoint(RollbackPoint point) {
        synchronized (this.rollbackPoints) {
            this.rollbackPoints.remove(point);
            this.rollbackPoints.notifyAll();
            if (this.totalProgressHandler != null) {
                this.totalProgressHandler.setValue(this.totalProgressHandler.getValue() + 1);
            }
            return;
        }
    }

    /**
     * Matches by rollback id, not by identity, so a point counts as open while any point with its
     * id remains in the list.
     */
    private boolean hasRollbackPoint(RollbackPoint point) {
        synchronized (this.rollbackPoints) {
            for (RollbackPoint rp : this.rollbackPoints) {
                if (rp.getRollbackId() == point.getRollbackId()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns null, not an empty array, when nothing is open; otherwise it returns a new array
     * filled under the lock, which callers can iterate while points are being removed.
     */
    RollbackPoint[] getRollbackPoints() {
        synchronized (this.rollbackPoints) {
            if (this.rollbackPoints.size() == 0) {
                return null;
            }
            return this.rollbackPoints.toArray(new RollbackPoint[this.rollbackPoints.size()]);
        }
    }

    public int getNumberOfOpenRollbackPoints() {
        synchronized (this.rollbackPoints) {
            return this.rollbackPoints.size();
        }
    }

    private WarningDisplay getWarningDisplay() {
        return this.warningDisplay;
    }

    ProgressDisplayHandler getTotalProgressHandler() {
        return this.totalProgressHandler;
    }

    ProgressDisplayHandler getUploadProgressHandler() {
        return this.uploadProgressHandler;
    }

    /**
     * Rechecks the count after every notify from an add or a remove, and the wait releases the
     * lock so uploads can close points meanwhile. With threshold 1 it returns only when the list
     * is empty; with 0 or less it returns at once, because a size is never negative.
     */
    public void waitForNumRollbackPointsToBeBelowThreshold(int numberOfOpenPointsToCompare) throws InterruptedException {
        while (true) {
            synchronized (this.rollbackPoints) {
                if (this.rollbackPoints.size() >= numberOfOpenPointsToCompare) {
                    logger.info("Blocking until num rollback points < {}; currently {} points open.", Integer.valueOf(numberOfOpenPointsToCompare), Integer.valueOf(this.rollbackPoints.size()));
                    this.rollbackPoints.wait();
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Both progress bars are set up before any thread starts, so listener callbacks find them in
     * place: total runs from 0 to the current open count, upload from 0 to 100. The display is
     * made visible on its own thread while this thread joins RollbackWaitThread. The finally block
     * disposes of the display and clears the handler fields, so later callbacks skip their
     * progress updates, and it interrupts either thread still alive, for example when the join
     * itself was interrupted.
     */
    public void blockUntilAllCommitted() throws ViewException, InterruptedException {
        logger.info("Number of open rollback points is > 0. blocking until all rollback points are completed");
        try {
            this.warningDisplay = AppCentral.getViewService().createWarningDisplay("Upload of audio results is not complete.  Please wait until upload completes....", 2);
        } catch (ViewException e) {
            ErrorHandler.fatalError("Rollback dialog warning display died", e);
        }
        this.totalProgressHandler = getWarningDisplay().getProgressDisplayHandlers()[0];
        this.totalProgressHandler.setMinimum(0);
        this.totalProgressHandler.setMaximum(getNumberOfOpenRollbackPoints());
        this.totalProgressHandler.setValue(0);
        this.totalProgressHandler.setMessage("Total results to upload");
        this.totalProgressHandler.setProgressDisplayVisible(true);

        this.uploadProgressHandler = getWarningDisplay().getProgressDisplayHandlers()[1];
        this.uploadProgressHandler.setMessage("Current result uploading");
        this.uploadProgressHandler.setMinimum(0);
        this.uploadProgressHandler.setMaximum(100);
        this.uploadProgressHandler.setProgressDisplayVisible(true);

        RollbackWaitThread waitThread = null;
        Thread waitDialogThread = null;
        try {
            waitDialogThread = new Thread(new Runnable() {
                public void run() {
                    RollbackHandler.this.getWarningDisplay().setVisible(true);
                }
            });
            waitThread = new RollbackWaitThread();

            waitDialogThread.start();
            waitThread.start();

            waitThread.join();
        } finally {
            logger.debug("Disposing of dialog and completing");
            this.warningDisplay.dispose();
            this.warningDisplay = null;
            this.totalProgressHandler = null;
            this.uploadProgressHandler = null;

            if ((waitThread != null) && (waitThread.isAlive())) {
                waitThread.interrupt();
            }

            if ((waitDialogThread != null) && (waitDialogThread.isAlive()))
                waitDialogThread.interrupt();
        }
    }

    /**
     * Daemon thread, so it does not keep the JVM alive. It waits on the handler returned by
     * AppCentral rather than on the enclosing instance, and an interrupt is treated as a fatal
     * error.
     */
    private class RollbackWaitThread extends Thread {
        public RollbackWaitThread() {
            setName("RollbacksCompleteWaitThread");
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                RollbackHandler rh = AppCentral.getRollbackHandler();
                RollbackHandler.logger.info("RollbacksCompleteWaitThread: Blocking until rollback points below 1.");
                rh.waitForNumRollbackPointsToBeBelowThreshold(1);
                RollbackHandler.logger.info("RollbacksCompleteWaitThread: number of rollback points < 1, exiting thread.");
            } catch (InterruptedException e) {
                ErrorHandler.fatalError("CommitAllCommand.RollbacksCompleteWaitThread died", e);
            }
        }
    }

    /**
     * Listener for one upload; the same object is stored in the list and registered with the
     * MediaCommunication.
     */
    class RollbackPoint implements MediaCommunicationListener {
        private int rollbackId;

        RollbackPoint(int id) {
            this.rollbackId = id;
        }

        int getRollbackId() {
            return this.rollbackId;
        }

        /**
         * Percent of the current upload, truncated: 3 sent and 1 remaining gives 75. With both
         * counts zero the division yields NaN, which the int cast turns into 0.
         */
        public void dataSent(int sentCount, int remainingCount) {
            if (RollbackHandler.this.uploadProgressHandler != null) {
                RollbackHandler.this.uploadProgressHandler.setValue((int) (100.0D * ((double) sentCount / (sentCount + remainingCount))));
            }
        }

        /**
         * Checking the list first means a commit point is queued only while a point with this id
         * is still open. The point is removed only after the SetCommitPoint instruction has been
         * queued.
         */
        public void mediaUploadCompleted() {
            if (RollbackHandler.this.hasRollbackPoint(this)) {
                RollbackHandler.logger.info("Setting commit point for rollback id {}", Integer.valueOf(this.rollbackId));
                AppCentral.getTestStateSynchronizer().addServerInstruction(new SetCommitPoint(this.rollbackId));

                RollbackHandler.this.removeRollbackPoint(this);
            } else {
                RollbackHandler.logger.info("Commit point already removed for rollback id {}", Integer.valueOf(this.rollbackId));
            }
        }

        public void mediaUploadFailed() {
            ErrorHandler.fatalError("Media upload failed");
        }
    }
}
