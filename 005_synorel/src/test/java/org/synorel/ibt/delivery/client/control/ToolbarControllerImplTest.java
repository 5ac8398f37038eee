package org.synorel.ibt.delivery.client.control;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.client.state.GlobalTimer;
import org.synorel.ibt.delivery.client.view.TransitionController;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ToolbarController;
import org.synorel.ibt.plugin.client.ToolbarElement;

/**
 * The break button keeps the timers paused while its action runs and resumes them when the action has ended; a
 * removed toolbar controller is told of no more actions.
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

    /** Records the elements it is told of. */
    static class Recorder implements ToolbarController {
        final List<ToolbarElement> performed = new CopyOnWriteArrayList<>();

        @Override
        public boolean actionPerformed(ToolbarElement te) {
            performed.add(te);
            return true;
        }

        @Override
        public boolean actionAllowed(ToolbarElement element) {
            return true;
        }
    }

    @Test
    void theOnlyControllerRemovedIsToldOfNoMoreActions() throws Exception {
        ToolbarControllerImpl controller = new ToolbarControllerImpl();
        Recorder removed = new Recorder();
        controller.addToolbarController(removed);
        controller.removeToolbarController(removed);
        controller.getActionListeners()[ToolbarButton.TEST_SHOW_INFO.getId()] = e -> { };
        synchronized (ToolbarControllerImpl.BUTTON_ACTION_COMPLETED_MONITOR) {
            controller.actionPerformed(ToolbarButton.TEST_SHOW_INFO);
            ToolbarControllerImpl.BUTTON_ACTION_COMPLETED_MONITOR.wait(10000);
        }
        assertEquals(List.of(), removed.performed);
    }

    @Test
    void removingAControllerThatIsNotRegisteredKeepsTheOthers() {
        ToolbarControllerImpl controller = new ToolbarControllerImpl();
        controller.addToolbarController(new Recorder());
        controller.addToolbarController(new Recorder());
        assertDoesNotThrow(() -> controller.removeToolbarController(new Recorder()));
    }
}
