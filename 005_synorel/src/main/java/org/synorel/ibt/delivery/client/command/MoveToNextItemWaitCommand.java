/*
 * Delays a move to the next item until pending media work settles, then performs the move inside a
 * transition. It first waits a fixed minimum time, then polls the open rollback points in fixed
 * increments up to a maximum. Next it waits until the open rollback points fall below the
 * configured session limit, and then it waits for audio capture saving to finish. After starting
 * the transition, it hides any visible popup, resets the stop-talking dialog flag, and runs the
 * logic of the embedded next-item command directly.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.control.ErrorHandler;
import org.synorel.ibt.delivery.client.control.RollbackHandler;
import org.synorel.ibt.delivery.client.state.AudioStatus;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItemWait;
import org.synorel.ibt.plugin.client.ViewException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoveToNextItemWaitCommand extends ClientCommand {

    private static final Logger logger = LoggerFactory.getLogger(MoveToNextItemWaitCommand.class);
    /**
     * A private next-item command built with a fresh MoveToNextItem instruction. Only its
     * commandSpecificExecute is used, which is reachable because both classes share a package.
     */
    private final MoveToNextItemCommand moveToNextItemCommand=
            new MoveToNextItemCommand(new MoveToNextItem());
    public MoveToNextItemWaitCommand(MoveToNextItemWait instruction) {
        super(instruction);
    }

    @Override
    protected void doFinalMove() {
        // Will advance state pointers, itself
    }

    @Override
    protected void commandSpecificExecute() throws ViewException {
        logger.info("MoveToNextItemWaitCommand: verifying that it is ok to move");
        final RollbackHandler rbh = AppCentral.getRollbackHandler();
        long totalCheckTime = 0;
        final long secondCheckTime = AppCentral.getProperties().getMediaUploadIncrementalWaitTime();
        final long maxCheckTime = AppCentral.getProperties().getMediaUploadMaxWaitTime();
        final long minWaitTime = AppCentral.getProperties().getMediaUploadMinWaitTime();
        long now;
        try {
            // Example: a minimum of 500 ms, an increment of 1000 ms and a maximum of 3000 ms, with
            // uploads still open. Checks happen at about 500, 1500 and 2500 ms, the last sleep
            // ends near 3500 ms, and the loop stops even if points remain open. The total can
            // therefore pass the maximum by up to one increment, and a maximum at or below the
            // minimum skips polling entirely.
            now = System.currentTimeMillis();
            logger.info("MoveToNextItemWaitCommand: waiting minimum wait time " + minWaitTime + " ms");
            Thread.sleep(minWaitTime);
            // Elapsed time is measured by the clock rather than by adding up the sleep lengths, so
            // any oversleep counts toward the maximum.
            totalCheckTime += (System.currentTimeMillis() - now);
            // Wait for open rollback points (media uploads) to close, up to the max wait time
            while ((totalCheckTime < maxCheckTime) && (rbh.getNumberOfOpenRollbackPoints() > 0)) {
                now = System.currentTimeMillis();
                logger.info("MoveToNextItemWaitCommand: " + rbh.getNumberOfOpenRollbackPoints() + " rollback point(s) are open, "
                + "and have waited " + totalCheckTime + " ms.  Max wait time is " + maxCheckTime + ","
                + "so we wait again for incremental time " + secondCheckTime + " ms");
                Thread.sleep(secondCheckTime);
                totalCheckTime += (System.currentTimeMillis() - now);
            }
        }
        catch (InterruptedException e) {
            ErrorHandler.fatalError("MoveToNextItemWaitCommand - exception while waiting ", e);
        }
        try {
            // The polling loop above can give up with points still open. This wait instead
            // requires the open count to drop below the maximum open sessions setting.
            rbh.waitForNumRollbackPointsToBeBelowThreshold(AppCentral.getProperties().getMediaUploadMaxOpenSessions());
        } catch (InterruptedException e) {
            ErrorHandler.fatalError("Error while waiting for number of rollback pointsto be below the threshold", e);
        }
        
        AudioStatus.waitForAudioCaptureSaveComplete();
                    
        AppCentral.getTransitionController().startTransition();

        if (AppCentral.getPopupView() != null && AppCentral.getPopupView().getContainer().isVisible()){
            logger.debug("MoveToNextItemWaitCommand: dismissing dialog");
            AppCentral.getPopupView().getContainer().setVisible(false);
        }
       AudioStatus.setStopTalkingDialogDisplayed(false);
       
        logger.info("MoveToNextItemWaitCommand: Executing move to next item by performing action of MoveToNextItemCommand");
        moveToNextItemCommand.commandSpecificExecute();
        logger.debug("MoveToNextItemWaitCommand: finished execution");
        AppCentral.getTransitionController().endTransition();
    }
}
