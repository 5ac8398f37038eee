/*
 * Handles a LogEvent instruction from the test state process in two steps. It first applies any
 * timer side effect. Then, only when the candidate manager is set to write results to XML, it
 * turns the event into LogData and dispatches it by event ID. Most IDs add the data to the
 * candidate manager's event log queue. Many also close the running event with logEndEvent before
 * queuing and open a new one with saveStartLogEvent after. IDs 13 and 14 share a
 * calculator-started flag on the test state process, and IDs 19 and 20 go to the current delivery
 * component instead of the queue.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.synorel.ibt.delivery.server.common.instruction.LogEventServer;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundle;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.testdelivery.CompDeliveryIF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LogEventCommand has code for LogEvent instruction
 *
 */
public class LogEventCommand extends TestStateProcessCommand {

    private static final Logger logger = LoggerFactory.getLogger(LogEventCommand.class);
    private static final long serialVersionUID = -96101030905199463L;

    public LogEventCommand(LogEvent event, DataBundleIF dbif, TestStateProcess process) {
        super(event, dbif, process);
    }

    /**
     * Executes instruction (add to event log queue)
     */
    @Override
    protected void commandSpecificExecute() {
        // Timer handling runs before the XML check, so event 26 removes its timer even when
        // nothing is queued.
        handleTimerEvent();
        if (getTestStateProcess().getCandidateManager().isWriteResultToXML()) {
            logEventToQueue();
        }
    }

    /**
     * handle timer event
     */
    private void handleTimerEvent() {
        LogEvent leInstruction = (LogEvent)getInstruction();
        // Only event ID 26 has a timer effect; every other ID falls through to the empty default.
        switch (leInstruction.getLogEventID()) {
        // For event 26 the component ID is used as the timer ID. The boolean from
        // removeActiveTimer only chooses which debug message is logged, and a missing timer is not
        // treated as an error.
        case 26:
            // remove timer (with "TimerID" from ActiveTimers)
            if (getTestStateProcess().getTestState().removeActiveTimer(leInstruction.getComponentID())) {
                logger.debug("Timer ({}) is removed from TestState", leInstruction.getComponentID());
            } else {
                logger.debug("Timer ({}) is not found", leInstruction.getComponentID());
            }
            break;
        default:
            break;
        }
    }

    /**
     * logs event to queue
     */
    private void logEventToQueue() {
        LogEvent leInstruction = (LogEvent)getInstruction();
        LogData logData = null;
        CandidateManagerProcessIF candidateManager = getTestStateProcess().getCandidateManager();
        // Built once for all cases from the candidate ID, the instruction and the last action
        // recorded on the test state process; case 6 builds its own variant instead.
        logData = new LogData(candidateManager.getIbtStartParameter().getCandidateId(),
                leInstruction, getTestStateProcess().getLastAction());

        // Any ID not listed, such as 26 whose timer effect already ran, reaches default and is
        // neither queued nor forwarded.
        switch (leInstruction.getLogEventID()) {
        case 0:
            candidateManager.getEventLog().addEventLogQueue(logData);
            break;
        // IDs 2, 4, 8, 10, 12, 16, 22 and 32 share one order. logEndEvent closes the previous
        // event, the new data is queued, and saveStartLogEvent then records this data as the start
        // of the next event.
        case 2:
            // log end event
            getTestStateProcess().logEndEvent(true, leInstruction);
            candidateManager.getEventLog().addEventLogQueue(logData);
            // begin new event log
            getTestStateProcess().saveStartLogEvent(logData);
            break;
        case 4:
            // log end event
            getTestStateProcess().logEndEvent(true, leInstruction);
            candidateManager.getEventLog().addEventLogQueue(logData);
            // begin new event log
            getTestStateProcess().saveStartLogEvent(logData);
            break;
        case 6:
            {
            // log end event
            getTestStateProcess().logEndEvent(true, leInstruction);
            // Case 6 queues and saves a LogData that also carries the direction type from the test
            // state process's direction data, in place of the plain logData.
            LogData directionsLog = new LogData(candidateManager.getIbtStartParameter().getCandidateId(),
                    leInstruction, getTestStateProcess().getLastAction(),
                    getTestStateProcess().getDirectionData().getDirectionType());
            candidateManager.getEventLog().addEventLogQueue(directionsLog);
            // begin new event log
            getTestStateProcess().saveStartLogEvent(directionsLog);
            }
            break;
        case 8:
            // log end event
            getTestStateProcess().logEndEvent(true, leInstruction);
            candidateManager.getEventLog().addEventLogQueue(logData);
            // begin new event log
            getTestStateProcess().saveStartLogEvent(logData);
            break;
        case 10:
            // log end event
            getTestStateProcess().logEndEvent(true, leInstruction);
            candidateManager.getEventLog().addEventLogQueue(logData);
            // begin new event log
            getTestStateProcess().saveStartLogEvent(logData);
            break;
        case 12:
            // log end event
            getTestStateProcess().logEndEvent(true, leInstruction);
            candidateManager.getEventLog().addEventLogQueue(logData);
            // begin new event log
            getTestStateProcess().saveStartLogEvent(logData);
            break;
        // Event 13 queues the data and sets the calculator-started flag that case 14 reads.
        case 13:
            candidateManager.getEventLog().addEventLogQueue(logData);
            getTestStateProcess().setCalculatorStarted(true);
            break;
        case 14:
            // Event 14 is queued only while the flag is set, and it then clears the flag. The
            // sequence 13, 14, 14 therefore queues two events, because the second 14 finds the
            // flag false and is dropped.
            if (getTestStateProcess().isCalculatorStarted()) {
                candidateManager.getEventLog().addEventLogQueue(logData);
                getTestStateProcess().setCalculatorStarted(false);
            }
            break;
        case 16:
            // log end event
            getTestStateProcess().logEndEvent(true, leInstruction);
            candidateManager.getEventLog().addEventLogQueue(logData);
            // begin new event log
            getTestStateProcess().saveStartLogEvent(logData);
            break;
        // Event 18 saves a new start event without closing one first.
        case 18:
            candidateManager.getEventLog().addEventLogQueue(logData);
            // begin new event log
            getTestStateProcess().saveStartLogEvent(logData);
            break;
        // Events 19 and 20 are not queued here. The LogData is wrapped in a LogEventServer inside
        // a DataBundle and passed to the current delivery component. That component must implement
        // CompDeliveryIF, or the cast throws ClassCastException.
        case 19:
        case 20:
            ((CompDeliveryIF)candidateManager.getCurrentDeliveryComponent()).processEvent(
                    new DataBundle((new LogEventServer(logData)
                              )));
            break;
        case 22:
            // log end event
            getTestStateProcess().logEndEvent(true, leInstruction);
            candidateManager.getEventLog().addEventLogQueue(logData);
            // begin new event log
            getTestStateProcess().saveStartLogEvent(logData);
            break;
        // Event 23 clears the in-recovery state before queuing.
        case 23:
            // reset in-recovery flag if it's enabled.
            getTestStateProcess().resetInRecovery();
            candidateManager.getEventLog().addEventLogQueue(logData);
            break;
        // Event 24 closes the current event and queues the data, but saves no new start event.
        case 24:
            // log end event
            getTestStateProcess().logEndEvent(true, leInstruction);
            candidateManager.getEventLog().addEventLogQueue(logData);
            break;
        case 27:
            // Event 27 records the last action as "Admin Override" with timestamp 0 before
            // queuing. Because logData was built earlier, this event still carries the previous
            // last action.
            getTestStateProcess().setLastAction("Admin Override", 0L);
            candidateManager.getEventLog().addEventLogQueue(logData);
            break;
        // Events 28 and 29, like 0, 30, 35, 37, 38 and 39, only queue the data with no other
        // effect.
        case 28:
        case 29:
            candidateManager.getEventLog().addEventLogQueue(logData);
            break;
        case 30:
            candidateManager.getEventLog().addEventLogQueue(logData);
            break;
        case 32:
            // log end event
            getTestStateProcess().logEndEvent(true, leInstruction);
            candidateManager.getEventLog().addEventLogQueue(logData);
            // begin new event log
            getTestStateProcess().saveStartLogEvent(logData);
            break;
        case 35:
            candidateManager.getEventLog().addEventLogQueue(logData);
            break;
        // Event 36 reverses the usual order: it queues first, calls logEndEvent afterwards, and
        // saves no new start event.
        case 36:
            candidateManager.getEventLog().addEventLogQueue(logData);
            // log end event
            getTestStateProcess().logEndEvent(true, leInstruction);
            break;
        case 37:
            candidateManager.getEventLog().addEventLogQueue(logData);
            break;
        case 38:
            candidateManager.getEventLog().addEventLogQueue(logData);
            break;
        case 39:
            candidateManager.getEventLog().addEventLogQueue(logData);
            break;
        default:
            break;
        }
    }
}
