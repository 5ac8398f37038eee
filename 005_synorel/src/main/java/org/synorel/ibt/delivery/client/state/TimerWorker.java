/*
 * Runs one countdown timer on the client from its ClientTimerData. The constructor turns limits
 * given in seconds into fixed epoch-millisecond deadlines for the end, minimum, threshold and next
 * recovery save, and in prompt mode lets a tester lower the limits through a dialog first. A pause
 * records when it began, and resume moves the end, minimum and threshold deadlines later by the
 * paused span, so paused periods are not counted. The is...Time checks compare those deadlines
 * with a given moment, and the execute... methods mark a stage as reached and run its configured
 * client instructions. Remaining time is written back into ClientTimerData in whole seconds for
 * recovery, and subclasses can extend that save.
 */
package org.synorel.ibt.delivery.client.state;

import java.awt.GridLayout;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.control.ErrorHandler;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayDir;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.TimerExpired;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.util.statistics.TimeElapsed;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TimerWorker {
    private final static Logger LOG =
            LoggerFactory.getLogger(TimerWorker.class);

    // Name prefix for the timer pop-up dialogs
    public static final String POPUP_DIALOG_NAME_PREFIX = "ibt-dialog-";

    /**
     * Multiplier from the second-based values in ClientTimerData to milliseconds, e.g. a 90 second
     * limit becomes 90000 ms.
     */
    final static long MILLISECOND_OFFSET = 1000;

    private ClientTimerData clientTimerData;

    /**
     * Absolute deadline in epoch milliseconds; each resume moves it later by the length of the
     * pause.
     */
    private long endTime;
    /**
     * End time minus the last threshold; stays zero when no threshold is configured.
     */
    private long thresholdTime;
    /**
     * Absolute minimum-time deadline; stays zero when the limits have no positive minimum time.
     */
    private long minimumTime;
    private boolean thresholdAchieved;
    private boolean minimumAchieved;
    /**
     * Moment the current pause began; resume subtracts it from the current time to measure the
     * pause.
     */
    private long pauseTime;
    private boolean paused;
    /**
     * Sum of all finished pause spans; in this class it is only written to the log.
     */
    private long accumulatedPauseTime;
    /**
     * Set only through pauseForTransition and cleared only through resumeFromTransition.
     */
    private boolean transitionPause;
    private boolean alreadyFlashed;
    /**
     * Next moment a recovery save is due; stays zero when there is no recovery interval.
     */
    private long nextRecoverySaveTime;

    private long startTime;

    TimerWorker(ClientTimerData clientTimerData) {
        this.clientTimerData = clientTimerData;
        // The limits are read before startTime is taken, so time a tester spends in the prompt
        // dialog does not count against the timer.
        TimeLimits timeLimits = getTimeLimits();

        // get start time and do calculations before time taken to display timers
        this.startTime = System.currentTimeMillis();

        LOG.debug("({}): building worker with startTimer = {}",
            this.clientTimerData.getTimerId(), this.startTime);

        // A timer restored as paused starts paused with pauseTime close to startTime, so its
        // deadlines shift when it is first resumed.
        if (this.clientTimerData.isPaused()) {
            this.pause();
        }

        // A positive stored remaining time takes precedence over the full limit: 90 seconds left
        // gives endTime = startTime + 90000.
        if (this.clientTimerData.getRemainingTime() > 0) {
            endTime = this.startTime + this.clientTimerData.getRemainingTime()
                    * MILLISECOND_OFFSET;
        } else {
            // Otherwise the full limit applies, e.g. 600 seconds gives startTime + 600000, and the
            // stored remaining time is filled in from it.
            endTime =
                    this.startTime + timeLimits.getTimeLimit()
                            * MILLISECOND_OFFSET;
            setRemainingTimeForRecovery(); // set initial remaining time
        }

        // Example: a minimum time of 120 seconds puts minimumTime at startTime + 120000; a zero
        // minimum leaves the field at zero.
        if (timeLimits.getMinTime() > 0) {
            minimumTime =
                    this.startTime + timeLimits.getMinTime()
                            * MILLISECOND_OFFSET;
        }

        // The threshold is derived from endTime, so it must be computed after endTime is set.
        calculateNextSaveRecoveryTime();
        calculateThresholdTime();

        // The toolbar time is shown only when the timer is both initially displayable and
        // displayed; a toolbar failure is treated as fatal.
        if (clientTimerData.isTimeInitialyDisplayable()
                && clientTimerData.isTimerDisplayed()) {
            try {
                LOG.info("Showing GROUP_TIME for timer: {}",
                    clientTimerData.getTimerId());
                AppCentral.getItemView().getToolbar()
                        .setText(ToolbarButton.ELEMENT_TIME,
                            getRemainingTimeForDisplay());
                AppCentral.getItemView().getToolbar()
                        .setVisible(ToolbarButton.GROUP_TIME, true);
                AppCentral.getItemView().getToolbar()
                        .setVisible(ToolbarButton.ELEMENT_TIME, true);

            } catch (ToolbarException e) {
                ErrorHandler.fatalError("Failed to display timer", e);
            }
        }

        LOG.info(
            "Added a timer {} isTimeInitialyDisplayable {} isTimerDisplayed {} remaining time {}",
            new Object[] { clientTimerData.getTimerId(),
                    clientTimerData.isTimeInitialyDisplayable(),
                    clientTimerData.isTimerDisplayed(),
                    clientTimerData.getTimeLimit() });

    }

    boolean isAlreadyFlashed() {
        return alreadyFlashed;
    }

    void setAlreadyFlashed(boolean alreadyFlashed) {
        this.alreadyFlashed = alreadyFlashed;
    }

    /**
     * getStartTime
     * 
     * @return long
     */
    long getStartTime() {
        return startTime;
    }

    /**
     * In timer prompt mode asks the user for the time limits, otherwise uses the server sent values.
     * 
     * @return TimeLimits
     */
    private TimeLimits getTimeLimits() {
        // Key events are enabled so the tester can type into the fields, and the finally block
        // disables them again on every return path.
        if (AppCentral.getProperties().isTimerPromptMode()) {
            try {
                LOG.info("Test mode 'prompt for timer' invoked");
                LOG.debug("Test mode 'prompt for timer', temporarily allowing key events!");
                AppCentral.getItemView().getContainer()
                        .setKeyEventsAllowedDuringTransition(true);

                for (;;) { // repeat until OK is clicked with valid entries, or the dialog is cancelled
                    // Zero rows lets the grid grow as needed, keeping each label beside its field
                    // in two columns.
                    JPanel panel = new JPanel(new GridLayout(0, 2));
                    JTextField timeLimit = new JTextField(10);
                    timeLimit.setText(clientTimerData.getTimeLimit() + "");
                    panel.add(new JLabel(
                        "Please select TIME LIMIT between 1 and the displayed value: "));
                    panel.add(timeLimit);

                    JTextField minTimeLimit = null;

                    boolean hasMinTime = false;
                    // The minimum time field appears only when the timer has a positive minimum
                    // time.
                    if (clientTimerData.getMinTime() > 0) {
                        hasMinTime = true;
                        minTimeLimit = new JTextField(10);
                        minTimeLimit.setText(clientTimerData.getMinTime() + "");
                        panel.add(new JLabel(
                            "Please select MINIMUM TIME LIMIT between 1 and the displayed value:"));
                        panel.add(minTimeLimit);
                    }

                    JOptionPane op =
                            new JOptionPane(panel,
                                    JOptionPane.QUESTION_MESSAGE,
                                    JOptionPane.OK_CANCEL_OPTION);

                    // Name the dialog so it can be found
                    op.setName(POPUP_DIALOG_NAME_PREFIX + ".PromptForTimers");

                    JDialog dialog = null;
                    try {
                        dialog =
                                op.createDialog(AppCentral.getItemView()
                                        .getContainer().getComponent(),
                                    "Timer Override - Id: "
                                            + clientTimerData.getTimerId());
                    } catch (ViewException e) {
                        ErrorHandler.fatalError(
                            "Cannot create prompt for timers dialog", e);
                    }

                    // The dialog built by JOptionPane.createDialog is modal, so this call blocks
                    // until it closes, and getValue then holds the button that was pressed.
                    dialog.setVisible(true);

                    boolean readyToBreak = true; // unless invalid entry
                    Object selectedValue = op.getValue();

                    // Only OK counts; Cancel or closing the window leaves a non-OK value and takes
                    // the else branch, which keeps the server values.
                    if (selectedValue instanceof Integer
                            && ((Integer) selectedValue).intValue() == JOptionPane.OK_OPTION) {
                        // transfer time user selected from dialog box into new vars
                        long newTimeLimit = -1;
                        try {
                            newTimeLimit = Long.parseLong(timeLimit.getText());
                        } catch (NumberFormatException nfe) {
                            // not a valid number; the range check below rejects it
                        }

                        // Example: with a displayed limit of 600, entering 30 is accepted, while
                        // 0, 601 or text (still -1) all cause the prompt to show again.
                        if (newTimeLimit < 1
                                || newTimeLimit > clientTimerData.getTimeLimit()) {
                            readyToBreak = false;
                        }

                        // the min time must be between 1 and the original min time
                        long newMinTime = -1;
                        // The minimum is parsed only when the time limit already passed; otherwise
                        // the failed limit alone is enough to ask again.
                        if ((readyToBreak == true) && (hasMinTime == true)) {
                            try {
                                newMinTime =
                                        Long.parseLong(minTimeLimit.getText());
                            } catch (NumberFormatException nfe) {
                                // not a valid number; the range check below rejects it
                            }

                            if (newMinTime < 1
                                    || newMinTime > clientTimerData.getMinTime()) {
                                readyToBreak = false;
                            }
                        }

                        // Without a minimum field, the original non-positive minimum is passed on
                        // unchanged.
                        if (readyToBreak && !hasMinTime) {
                            newMinTime = clientTimerData.getMinTime();
                        }

                        // If any entry failed, the loop builds a fresh dialog that shows the
                        // original values again.
                        if (readyToBreak) {
                            TimeLimits timeLimits =
                                    new TimeLimits(newMinTime, newTimeLimit);
                            LOG.debug(
                                "Test mode 'prompt for timer' - user selected new values: time limit = {}, new min time limit = {}",
                                newTimeLimit, newMinTime);

                            return timeLimits;
                        }
                    } else {
                        LOG.debug("Test mode 'prompt for timer' - user did not click OK, using original time values.");

                        return new TimeLimits(clientTimerData.getMinTime(),
                                clientTimerData.getTimeLimit());
                    }
                }
            } finally {
                LOG.debug("Test mode 'prompt for timer', restoring blocking of key events!");
                AppCentral.getItemView().getContainer()
                        .setKeyEventsAllowedDuringTransition(false);
            }
        } else {
            return new TimeLimits(clientTimerData.getMinTime(),
                    clientTimerData.getTimeLimit());
        }
    }

    public ClientTimerData getClientTimerData() {
        return clientTimerData;
    }

    long getEndTime() {
        return endTime;
    }

    long getThresholdTime() {
        return thresholdTime;
    }

    long getMinimumTime() {
        return minimumTime;
    }

    long getNextTimerDisplayTime() {
        return TimeElapsed.getNextTimerDisplayTime(getRemainingTime(), true);
    }

    boolean isPaused() {
        return paused;
    }

    /**
     * Return true if the timer is paused for a transition. Note: The two possible pause states are the popup
     * pause and the transition pause. These are not the same, but they can overlap.
     * 
     * @return boolean
     */
    boolean isPausedForTransition() {
        return transitionPause;
    }

    protected long getPauseTime() {
        return pauseTime;
    }

    /**
     * Pauses the timer and records the time when the pause began.
     */
    void pause() {
        // Repeated calls keep the first pauseTime, so a second pause call does not shorten the
        // measured pause.
        if (!isPaused()) {
            pauseTime = System.currentTimeMillis();
            paused = true;
            LOG.info("({}): is pausing. pauseTime = {}",
                clientTimerData.getTimerId(),new Date(pauseTime));
        }
    }

    void pauseForTransition() {
        // only use this method for transition, not popup pause
        pause();
        // The transition flag is set even if a popup pause was already active; in that case
        // pause() changes nothing.
        transitionPause = true;
    }

    void resume() {
        // Calling resume when the timer is not paused does nothing.
        if (paused) {
            // the end time, the minimum time and the threshold time are all moved
            // later by the duration of the pause, since they are relative to the
            // amount of time which is left

            long pauseDuration = System.currentTimeMillis() - pauseTime;

            Object[] arguments =
                    { clientTimerData.getTimerId(), pauseDuration,
                            new Date(endTime), new Date(minimumTime) };

            LOG.info(
                "({}): resuming from pause.  The pauseDuration = {}, current endTime = {}, and current minimumTime = {}",
                arguments);
            // Example: a pause of 5000 ms adds 5000 to endTime and minimumTime, recomputes the
            // threshold from the new end, and adds 5000 to the accumulated total.
            endTime += pauseDuration;
            minimumTime += pauseDuration;
            calculateThresholdTime();
            accumulatedPauseTime += pauseDuration;

            LOG.info(
                "({}): resuming from pause has reset: endTime = {},minimumTime = {},accumulatedPauseTime = {},thresholdTime = {}",
                new Object[] { clientTimerData.getTimerId(),new Date(endTime),
                        new Date(minimumTime), accumulatedPauseTime,new Date(thresholdTime) });

            // There is one paused flag, so this ends a popup pause and a transition pause
            // together.
            paused = false;
        }
    }

    void resumeFromTransition() {
        // only use this method for transition, not popup resume
        resume();
        // Cleared after resume, so the timer is already running when the transition flag goes
        // false.
        transitionPause = false;
    }

    /**
     * @return long
     * 
     */
    private long getRemainingTime() {
        // Clamps to zero once the end has passed, so display and recovery never see negative time.
        long remainingTime = endTime - System.currentTimeMillis();
        return remainingTime >= 0 ? remainingTime : 0;
    }

    /**
     * @return String
     * 
     */
    String getRemainingTimeForDisplay() {
        return TimeElapsed.getTimeForDisplay(getRemainingTime(), true);
    }

    /**
     * @return boolean
     * 
     */
    boolean isEndTime(Date d) {
        // The end counts as reached when the given moment equals the deadline.
        return this.endTime <= d.getTime();
    }

    /**
     * @return boolean
     * 
     */
    boolean isThresholdTime(Date d) {
        // The guard on a configured threshold stops the default zero thresholdTime from matching
        // every moment.
        return this.clientTimerData.getLastThresholdTime() > 0
                && this.thresholdTime <= d.getTime();
    }

    /**
     * @return boolean
     * 
     */

    boolean isMinimumTime(Date d) {
        // Timers without a positive minimum time never report the minimum as reached.
        if (this.clientTimerData.getMinTime() > 0) {

            boolean isMinTime = this.minimumTime <= d.getTime();

            if (isMinTime) {
                LOG.info("{} minimum time reached.  Accumulated pause time = {}",
                    this.clientTimerData.getTimerId(), this.accumulatedPauseTime);
            }

            return isMinTime;
        } else {
            return false;
        }
    }

    /**
     * @return boolean
     * 
     */
    boolean isRecoverySaveTime() {
        // With no positive interval this is always false, just as calculateNextSaveRecoveryTime
        // then leaves the deadline unset.
        if (this.clientTimerData.getSaveRecoveryInterval() > 0) {
            return System.currentTimeMillis() >= getNextRecoverySaveTime();
        } else {
            return false;
        }
    }

    /**
     * @return long
     * 
     */
    long getNextRecoverySaveTime() {
        return nextRecoverySaveTime;
    }

    /**
     * Calculate the next recovery save time by adding the recovery interval time to the current time. If there
     * is no recovery interval time set this is a no-op.
     */
    void calculateNextSaveRecoveryTime() {
        if (this.clientTimerData.getSaveRecoveryInterval() > 0) {
            // Example: an interval of 30 seconds makes the next save due at now + 30000 ms.
            nextRecoverySaveTime = System.currentTimeMillis() + this.clientTimerData.getSaveRecoveryInterval()
                    * MILLISECOND_OFFSET;
        }
    }

    // Threshold times are calculated relative to the end time
    private void calculateThresholdTime() {
        // Example: with endTime at start + 600000 and a last threshold of 60 seconds,
        // thresholdTime is start + 540000; resume calls this again so the threshold moves with the
        // end.
        if (this.clientTimerData.getLastThresholdTime() > 0) {
            thresholdTime = this.endTime - this.clientTimerData.getLastThresholdTime()
                    * MILLISECOND_OFFSET;
        }
    }

    private void setThresholdAchieved() {
        this.thresholdAchieved = true;
    }

    /**
     * @return boolean
     * 
     */
    boolean isThresholdAchieved() {
        return this.thresholdAchieved;
    }

    private void setMinimumAchieved() {
        this.minimumAchieved = true;
    }

    /**
     * @return boolean
     * 
     */
    boolean isMinimumAchieved() {
        return this.minimumAchieved;
    }

    /**
     * @throws ToolbarException
     */
    void executeThresholdInstructions() throws ToolbarException {
        // The flag is set before the instructions run, so it is true even when there are no
        // threshold instructions.
        setThresholdAchieved();
        executeInstructions(this.clientTimerData.getLastThresholdInstructions());
    }

    void executeMinimumTimeInstructions() throws ToolbarException {
        // Like the threshold, the minimum is marked reached before its instructions run, even if
        // there are none.
        setMinimumAchieved();
        executeInstructions(this.clientTimerData.getMinTimeInstructions());
    }

    void executeTimerExpiredInstructions() {
        LOG.info("{} handling timeout", clientTimerData.getTimerId());
        // Notify the server that the timer has expired, if requested
        if (AppCentral.getTestStateSynchronizer() != null && getClientTimerData().isSendServerTimeExpiredMessage()) {            
            AppCentral.getTestStateSynchronizer()
            .addServerInstruction(
                new TimerExpired(getClientTimerData().getTimerId(),
                    getClientTimerData().getType()));            
        }


        
        // A visible popup is hidden unless the stop talking dialog is showing.
        if (AppCentral.getPopupView() != null && AppCentral.getPopupView().getContainer().isVisible() && !AudioStatus.isStopTalkingDialogDisplayed()) {
            // Dismiss the currently visible popup dialog, unless the stop talking dialog is displayed
            LOG.info("Dismiss popup dialog due to time expired");
            AppCentral.getPopupView().getContainer().setVisible(false);

            // The loop checks at most four times with a 500 ms sleep between checks, about two
            // seconds in all, and then carries on whether or not the popup is gone; an interrupted
            // sleep just moves on to the next check.
            int i = 0;
            while (i < 4) {
                boolean stillVisible = AppCentral.getPopupView().getContainer().isVisible();
                if (stillVisible) {
                    try {
                        LOG.info("Popup dialog is still visible, sleep for 500 msec");
                        Thread.sleep(500);
                    } catch (java.lang.InterruptedException ie) {
                        // Intentional NO-OP
                    }
                } else {
                    LOG.info("Popup dialog has been dismissed");
                    break;
                }
                i++;
            }
        }
        if (this.clientTimerData.getType() == ClientTimerData.SECTION_TIMER) {
            // Once the timer time expires, the calculator window needs
            // to go away
            AppCentral.getItemView().getContainer().getCalcWindowController()
                    .hideDueToDialog();
        }
        if (this.clientTimerData.getType() == ClientTimerData.BREAK_TIMER) {
            // A break has two timers: the break time itself and the break lock time
            if (this.clientTimerData.getTimerId().contains(" - Break Lock Timer")) {
                LOG.info("Break lock timer expired, sending alerts");
                AppCentral.getCommunicationCentral().getAdminAlertCommunication().postAdminAlert(AdminAlert.BREAK_LOCK_EXPIRED);
            } else {           
                LOG.info("Break timer expired, sending alerts");
                // Notify admin
                AppCentral.getCommunicationCentral().getAdminAlertCommunication().postAdminAlert(AdminAlert.BREAK_TIME_EXPIRED);
                // Set status to test in progress 
                AppCentral.getCommunicationCentral().getStatusAlertCommunication().postStatusAlert(StatusAlert.TEST_IN_PROGRESS);
            }
        }
        
        if (AppCentral.getProperties().isPeformDirectionTimerCheck()) {
            // The match uses only these three spellings, so an id with other mixed casing is not
            // treated as a direction timer.
            if ((this.clientTimerData.getTimerId().contains("Direction"))
                    || (this.clientTimerData.getTimerId().contains("DIRECTION"))
                    || (this.clientTimerData.getTimerId().contains("direction"))) {
                // When a direction timer expires a direction instruction should still be running.
                LOG.debug("{} is a direction timer. Checking if a direction is still displayed.",this.clientTimerData.getTimerId());
                // If we are on a DisplayDir instruction, go ahead and execute the
                // timeout instructions. On any other instruction abort the client.
                ClientInstruction currentInstruction =
                        AppCentral.getTestState().getCurrentItem().getInstruction(
                            AppCentral.getTestState().getCurrentInstructionIndex());
                if (currentInstruction instanceof DisplayDir) {
                    LOG.info("{}. Direction still displayed, so we continue with timeout instructions.", this.clientTimerData.getTimerId());
                } else {
                    LOG.info("{}.  Direction is no longer displayed!  Current instruction is {}.  Aborting client", this.clientTimerData.getTimerId(), currentInstruction.getClass());
                    // Returning after the fatal error skips the timeout instructions.
                    ErrorHandler.fatalError("Direction timer " + this.clientTimerData.getTimerId()
                            + " expired while not on direction screen.");
                    return;
                }
            }
        } else {
            // This is logged on every expiry while the check is turned off, whatever the timer
            // type.
            LOG.info("Direction timer check is disabled via property");
        }
        // Timeout instructions run last, after the server notice, popup dismissal and alerts.
        executeInstructions(this.clientTimerData.getTimeoutInstructions());
    }

    private void executeInstructions(ClientInstruction[] instructions) {
        // A null array means the stage has no instructions, so nothing runs.
        if (instructions != null) {
            try {
                TestStateNavigator.executeInstructionsNoFinalMove(instructions);
            } catch (Exception e) {
                // Any exception while running instructions becomes a fatal error that names this
                // timer.
                ErrorHandler.fatalError("TimerWorker: "
                        + this.clientTimerData.getTimerId()
                        + " died running instructions ", e);
            }
        }
    }

    /**
     * Stores the remaining time for recovery
     */
    void saveRecovery() {
        // Subclasses override this to add further reporting after the local save.
        setRemainingTimeForRecovery();
    }

    void setRemainingTimeForRecovery() {
        // Partial seconds round up: 12001 ms left stores 13 seconds, 12000 ms stores 12, and an
        // expired timer stores 0.
        if (!isPaused()) {
            // a paused timer keeps its stored remaining time
            clientTimerData.setRemainingTime(Math
                    .round(Math.ceil(getRemainingTime()
                            / (double) MILLISECOND_OFFSET)));
        }
    }

    /**
     * toString
     * 
     * @return String
     */
    @Override
    public String toString() {
        return this.clientTimerData.toString();
    }

    /**
     * Pair of limits in seconds, either from the server or from the prompt dialog.
     */
    class TimeLimits {

        private long minTime;
        private long timeLimit;

        TimeLimits(long minTime, long timeLimit) {
            this.minTime = minTime;
            this.timeLimit = timeLimit;
        }

        long getMinTime() {
            return this.minTime;
        }

        long getTimeLimit() {
            return this.timeLimit;
        }
    }
}
