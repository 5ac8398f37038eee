package org.synorel.ibt.delivery.client.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.client.state.GlobalTimer;
import org.synorel.ibt.delivery.client.view.TransitionController;
import org.synorel.ibt.delivery.common.view.ToolbarButton;

/**
 * The break button keeps the timers paused while its action runs and resumes them when the action has ended.
 */
class ToolbarControllerImplTest {

    /** Counts the pause level; the transition is left out so that only the break button's own pause is counted. */
    static class PauseLevel extends GlobalTimer {
        final AtomicInteger level = new AtomicInteger();

        @Override
        public void pauseAllRunning() {
            level.incrementAndGet();
        }

        @Override
        public void resumeAllRunning() {
            level.decrementAndGet();
        }
    }

    @Test
    void breakKeepsTimersPausedUntilItsActionEnds() throws Exception {
        PauseLevel timer = new PauseLevel();
        AppCentral.setGlobalTimer(timer);
        AppCentral.setTransitionController(new TransitionController() {
            @Override
            public boolean startTransitionIfNotInTransition() {
                return true;
            }
        });
        try {
            ToolbarControllerImpl controller = new ToolbarControllerImpl();
            CountDownLatch clicked = new CountDownLatch(1);
            AtomicInteger levelDuringAction = new AtomicInteger(-1);
            controller.getActionListeners()[ToolbarButton.ADA_BREAK.getId()] = e -> {
                try {
                    clicked.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
                levelDuringAction.set(timer.level.get());
            };

            synchronized (ToolbarControllerImpl.BUTTON_ACTION_COMPLETED_MONITOR) {
                controller.actionPerformed(ToolbarButton.ADA_BREAK);
                clicked.countDown();
                ToolbarControllerImpl.BUTTON_ACTION_COMPLETED_MONITOR.wait(10000);
            }
            assertEquals(1, levelDuringAction.get());
            assertEquals(0, timer.level.get());
        } finally {
            AppCentral.setTransitionController(null);
            AppCentral.setGlobalTimer(null);
            timer.shutdown();
        }
    }
}
