package org.synorel.ibt.delivery.client.state;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.synorel.ibt.delivery.client.communication.StateCommunication;
import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.view.TransitionController;
import org.synorel.ibt.delivery.common.eventlog.EventLogger;
import org.synorel.ibt.delivery.common.instruction.InstructionTypes;
import org.synorel.ibt.delivery.common.instruction.SendImmediately;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SendBatch;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateInstructionPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.StateInstruction;
import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.delivery.common.state.TestStateDeltaListener;
import org.synorel.ibt.delivery.common.state.TestStateException;
import org.synorel.ibt.plugin.client.Service;
import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Synchronize a queue of instructions with the server.
 * 
 */
public final class TestStateSynchronizer implements Triggerable, TestStateDeltaListener,
        Service {

    /** Logger */
    private static final Logger LOG = LoggerFactory.getLogger(TestStateSynchronizer.class);

    /**
     * Format for timestamps in log
     */
    static final SimpleDateFormat TIMESTAMP_FORMAT =
            new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

    /**
     * Test state data tree reference
     */
    private TestState testState;

    /**
     * Synchronize timer used to perform the synchronization
     */
    private HeartbeatTimer heartbeatTimer;
    
    /**
     * Action that we can call doAction() on. This must be a member that other
     * classes cannot get a reference to and call doAction() on because this
     * is used in an argument passed to TestState.synchronizedDoAction().
     */
    private TestState.Doable doable;

    /**
     * Queue of instructions that is reset every time a synchronization occurs
     */
    private List<ServerInstruction> pendingInstructions;

    /**
     * instructionLock guards pendingInstructions; heartbeatLock guards heartbeatTimer and the sync
     * action; sendLock runs one synchronization at a time.
     */
    private ReentrantLock instructionLock;
    private ReentrantLock heartbeatLock;
    private ReentrantLock sendLock;

    /**
     * Server state communication client
     */
    private StateCommunication stateCommunication;

    /**
     * Initializes the test state synchronizer
     * 
     * @param testState
     *            Test state data tree
     * @param stateComm
     *            Server state communication client
     */
    public TestStateSynchronizer(TestState testState, StateCommunication stateComm) {
        this.testState = testState;
        this.stateCommunication = stateComm;

        // The synchronizer registers itself, so every state delta is queued for the server from
        // construction onward.
        testState.addTestStateDeltaListener(this);

        pendingInstructions = new ArrayList<ServerInstruction>();
        instructionLock = new ReentrantLock();
        heartbeatLock = new ReentrantLock();
        sendLock = new ReentrantLock();
        doable = new SynchronizeAction();
    }

    /**
     * Starts the synchronize timer
     */
    public void startup() {
        // May be called only once; a second startup throws rather than leaving two heartbeats
        // running.
        if (heartbeatTimer == null) {
            LOG.info("Starting the test state synchronizer heartbeat");
            heartbeatTimer = new HeartbeatTimer(AppCentral.getProperties().getHeartbeatInterval(),
                    this);
        } else {
            throw new IllegalStateException("Test state synchronizer already started");
        }
    }

    /**
     * Kills the synchronize timer and releases the synchronizer's resources
     */
    @Override
    public void shutdown() {
        try {
            boolean lockSuccessful = false;
            try {
                // Waits for a limited time only; if the lock is not acquired, the teardown below
                // still runs without holding it.
                lockSuccessful = heartbeatLock.tryLock(
                        AppCentral.getProperties().getTimeoutDuringFailureNotify(),
                        TimeUnit.MILLISECONDS);
                stopHeartbeat();
                // Fields are set to null, so any later synchronization or add of an instruction
                // will throw.
                testState = null;
                stateCommunication = null;

                if (pendingInstructions != null) {
                    pendingInstructions.clear();
                    pendingInstructions = null;
                }
                doable = null;
            } finally {
                if (lockSuccessful) {
                    heartbeatLock.unlock();
                }
            }

        } catch (InterruptedException ex) {
            throw new TestStateException("Heartbeat lock interrupted", ex);
        }
    }

    /**
     * Stops the heartbeat if it is used
     */
    private void stopHeartbeat() {
        if (heartbeatTimer != null) {
            LOG.info("Killing the test state synchronizer heartbeat");
            heartbeatTimer.kill();
            heartbeatTimer = null;
            LOG.info("Test state synchronizer heartbeat killed");
        }
    }

    /**
     * Gets whether the test state synchronizer is on or not.
     * 
     * @return true if it is still running, false if it is destroyed
     */
    public boolean isAlive() {
        return heartbeatTimer != null ? heartbeatTimer.isWorkerRunning() : false;
    }

    public void testStateDeltaOccurred(StateInstruction stateInst) {
        LOG.debug("Test state delta occurred");

        // Before the move is queued, transition instructions stamped on the last start transition
        // are flushed, so they come before it in the queue.
        if (stateInst instanceof MoveStateItemPointer
                || stateInst instanceof MoveStateInstructionPointer) {
            TransitionController transitionController =
                    AppCentral.getTransitionController();

            if (transitionController != null) {
                LOG.debug("Sending instructions timestamped on last start " + 
                        "transition in TransitionController list, because we " + 
                        "are moving to a new location in the test state");
                transitionController.sendInstsTimestampedOnLastStartTransition();
            }
        }
        addServerInstruction(stateInst);
        // The cache is told of the new item after the instruction has been queued.
        if (stateInst instanceof MoveStateItemPointer) {
            MoveStateItemPointer msip = (MoveStateItemPointer)stateInst;
            AppCentral.getClientCache().notifyItemTransition(msip.getItemIndex());
        }
    }

    public void addServerInstruction(ServerInstruction serverInstruction) {
        try {
            instructionLock.lockInterruptibly();
        } catch (InterruptedException ex) {
            throw new TestStateException("Instruction list lock interrupted", ex);
        }

        try {

            // The queue holds a clone, so later changes to the caller's instruction do not change
            // what is sent.
            ServerInstruction serverInstCopy =
                    (ServerInstruction)ReflectionUtil.clone(serverInstruction);
            // Set timestamp of when it was added to the list
            serverInstCopy.setTimestampIfNotAlreadySet();
            String logMessage =
                    "Adding server inst " +
                            InstructionTypes.typeToString(serverInstCopy.getType()) + " (" +
                            serverInstCopy.getType() + ") to heartbeat queue, timestamp = " +
                            TIMESTAMP_FORMAT.format(new Date(serverInstCopy.getTimestamp()));
            if (serverInstCopy instanceof LogEvent) {
                LogEvent logEvent = (LogEvent)serverInstCopy;
                logMessage +=
                        ", log event " +
                                EventLogger.getLogName(logEvent.getLogEventID())
                                        + " (id = " + logEvent.getLogEventID() +
                                        ", componentId = " +
                                        logEvent.getComponentID() + ")";

            }
            LOG.info(logMessage);
            pendingInstructions.add(serverInstCopy);
        } catch (Exception ex) {
            throw new TestStateException("Unable to add instruction to list ", ex);
        } finally {
            instructionLock.unlock();
        }

        // Checked on the original instruction, after instructionLock is released, so the
        // synchronization can take the lock and drain the queue.
        if (serverInstruction instanceof SendImmediately) {
            LOG.info("Triggering synchronization due to SendImmediately instruction: {}", 
                    InstructionTypes.typeToString(serverInstruction.getType()));
            // Pause GlobalTimer and do synchronization immediately when a send
            // immediate instruction comes in
            AppCentral.getGlobalTimer().saveRecoveryForAllTimers();
            // Timers are paused while the immediate send runs so its time is not counted; resume
            // is skipped if runSynchronization throws.
            AppCentral.getGlobalTimer().pauseAllRunning();
            // true sends through TestState.synchronizedDoAction, keeping the state still during
            // the send.
            runSynchronization(true);  
            AppCentral.getGlobalTimer().resumeAllRunning();
        }
    }

    @Override
    public void trigger(boolean saveRecovery) {
        if (saveRecovery) {
            AppCentral.getGlobalTimer().saveRecoveryForAllTimers();
        }
        runSynchronization(false);
    }

    /**
     * Sets the heartbeat interval
     * 
     * @param heartbeatInterval
     *            New heartbeat interval
     */
    public void setHeartbeatInterval(long heartbeatInterval) {
        try {
            heartbeatLock.lockInterruptibly();
        } catch (InterruptedException ex) {
            throw new TestStateException("Heartbeat lock interrupted", ex);
        }

        try {
            if (heartbeatTimer != null) {
                heartbeatTimer.setHeartbeatInterval(heartbeatInterval);
            } else {
                throw new IllegalStateException("Null heartbeat in Test state synchronizer");
            }
        } finally {
            heartbeatLock.unlock();
        }

    }

    /**
     * Gets the current heartbeat interval.
     * 
     * @return Heartbeat interval (milliseconds)
     */
    public long getHeartbeatInterval() {
        try {
            heartbeatLock.lockInterruptibly();
        } catch (InterruptedException ex) {
            throw new TestStateException("Heartbeat lock interrupted", ex);
        }

        try {
            if (heartbeatTimer != null) {
                return heartbeatTimer.getHeartbeatInterval();
            } else {
                throw new IllegalStateException("Null heartbeat in Test state synchronizer");
            }
        } finally {
            heartbeatLock.unlock();
        }

    }

    /**
     * Runs the actual synchronization while holding the send lock.
     * 
     * @param insideSync
     *            true to run the synchronization through
     *            TestState.synchronizedDoAction(), false to run it directly
     */
    private void runSynchronization(boolean insideSync) {
        try {
            sendLock.lockInterruptibly();
        } catch (InterruptedException ex) {
            throw new TestStateException("Send lock interrupted", ex);
        }
        try {
            doSynchronization(insideSync);
        } finally {
            sendLock.unlock();
        } 
    }

    private void doSynchronization(boolean insideSync) {
        try {
            // It's possible shutdown was called while we had a lock on the
            // heartbeat timer waiting to synchronize.
            if (heartbeatTimer == null) {
                LOG.info("Shutdown must have been called just before heartbeat," + 
                        " don't process heartbeat");
                return;
            }
            heartbeatLock.lockInterruptibly();
        } catch (InterruptedException ex) {
            // We could be here if the heartbeat's regular timing cycle occurred
            // at the same time shutdown was called, and kill() interrupted
            // TestStateSynchronizer in the process.
            LOG.warn("Heartbeat lock interrupted, most likely heartbeat's kill interrupted us");
            return;
        }
        try {
            if (insideSync) {
                // synchronizedDoAction gets the private doable, so outside code cannot set off a
                // sync this way.
                testState.synchronizedDoAction(doable);
            } else {
                doable.doAction();
            }
        } finally {
            heartbeatLock.unlock();
        }
    }

    /**
     * Executes the client instructions returned from a synchronize call
     * 
     * @param clientInsts
     *            Array of client instructions
     * @throws Exception
     *             Throws when execution of the instructions fails
     */
    private static void executeReturnInstructions(ClientInstruction[] clientInsts) throws Exception {
        if (clientInsts != null) {
            LOG.info("Executing {} synchronization return instructions", clientInsts.length);
            TestStateNavigator.executeInstructionsNoFinalMove(clientInsts);
        }
    }

    /**
     * Action that forces the synchronization
     */
    private class SynchronizeAction implements TestState.Doable {

        @Override
        public void doAction() {
            LOG.info("Synchronizing now");

            // Stop the heartbeat during the synchronization
            heartbeatTimer.stop();

            ServerInstruction[] instArray = null;
            try {
                instructionLock.lockInterruptibly();
            } catch (InterruptedException ex) {
                throw new TestStateException("Instruction list lock interrupted", ex);
            }

            try {

                instArray = new ServerInstruction[pendingInstructions.size()];
                instArray = pendingInstructions.toArray(instArray);
                // The queue is drained under the lock; if the send then fails, those instructions
                // are put back at the front of the queue.
                pendingInstructions.clear();

                LOG.info("Creating SendBatch with {} instructions:", instArray.length);
                for (int i = 0; i < instArray.length; i++) {
                    LOG.info("\tBatch Inst[{}]:{}", i,
                            InstructionTypes.typeToString(instArray[i].getType()));
                }
            } finally {
                instructionLock.unlock();
            }

            ClientInstruction[] clientInsts = null;
            SendBatch sendBatch = new SendBatch(instArray);
            // The batch gets a fresh timestamp at send time; each queued instruction keeps the
            // time it was added.
            sendBatch.resetTimestamp();
            sendBatch.setCandidateId(AppCentral.getProperties().getCandidateId());
            sendBatch.setRegistrationSystemId(
                AppCentral.getProperties().getRegistrationSystemId());

            try {
                LOG.info("Sending batch of instructions");
                clientInsts =
                        (ClientInstruction[])stateCommunication.sendState(sendBatch);
                LOG.info("Batch of instructions sent");
            } catch (Exception ex) {
                instructionLock.lock();
                try {
                    if (pendingInstructions != null) {
                        pendingInstructions.addAll(0, Arrays.asList(instArray));
                    }
                } finally {
                    instructionLock.unlock();
                }
                throw new TestStateException("sendRequest failed", ex);
            }

            try {
                if (clientInsts != null) {
                    LOG.info("Sync returned {} instructions from server", clientInsts.length);
                    for (int i = 0; i < clientInsts.length; i++) {
                        LOG.info("\tReturn Inst[{}]:{}", i,
                                InstructionTypes.typeToString(clientInsts[i].getType()));
                    }
                }
                // Server replies are run with the pointer held, so they cannot move the test
                // location as a side effect.
                executeReturnInstructions(clientInsts);
            } catch (Exception ex) {
                throw new TestStateException("Failed to execute synch return instructions", ex);
            }

            // Restart the heartbeat after the synchronization is successful
            heartbeatTimer.restart();
            LOG.info("Synchronization completed");
        }
    }

    /**
     * Gets the heartbeat timer.
     * 
     * @return Heartbeat timer.
     */
    HeartbeatTimer getHeartbeatTimer() {
        return heartbeatTimer;
    }

    /**
     * Gets the queue of pending instructions. Can be used to test the queue
     * 
     * @return Queue of pending instructions.
     */
    List<ServerInstruction> getPendingInstructions() {
        return pendingInstructions;
    }

    public void syncAndShutdownHeartbeat(boolean saveRecovery) {
        HeartbeatTimer  timerToShutdown = getHeartbeatTimer();

        boolean lockSuccessful = false;

        try {

            // The timer's own lock holds back a heartbeat for the final sync; a timeout skips the
            // final send and only stops the heartbeat.
            lockSuccessful = timerToShutdown.tryAcquireLock(AppCentral.getProperties()
                    .getTimeoutDuringFailureNotify(), TimeUnit.MILLISECONDS);

            if (lockSuccessful) {
                LOG.info("Triggering final synchronization");
                trigger(saveRecovery);
                LOG.info("Shutting down synchronizer");
                // shutdown nulls the timer field, so the captured timerToShutdown is the one whose
                // lock is released below.
                shutdown();
            } else {
                LOG.warn("Heartbeat lock could not be acquired, so final " + 
                        "heartbeat cannot be sent");
                stopHeartbeat();
            }
        } catch (InterruptedException e) {
            throw new TestStateException("Heartbeat sync and shutdown lock was interrupted.", e);
        } finally {
            if (lockSuccessful) {
                timerToShutdown.releaseLock();
            }
        }
    }

}
