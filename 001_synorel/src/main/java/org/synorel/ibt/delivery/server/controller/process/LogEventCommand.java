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
 * Class (command) used to process a log event instruction.
 */
public class LogEventCommand extends TestStateProcessCommand {
    private static final Logger Log = LoggerFactory.getLogger(LogEventCommand.class);
    private static final long serialVersionUID = -96101030905199463L;

    public LogEventCommand(LogEvent logInst, DataBundleIF dataBundle, TestStateProcess testStateProcess) {
        super (logInst, dataBundle, testStateProcess);
    }

    @Override
    protected void commandSpecificExecute() {
        // Event 26 is always handled, even when XML result writing is off; the other events are
        // only logged for XML.
        processLogEvent();
        if (getTestStateProcess().getCandidateManager().isWriteResultToXML()) {
            processLogEventForXML();
        }
    }


    private void processLogEvent() {
        LogEvent inst = (LogEvent) getInstruction();
       
        switch(inst.getLogEventID()) {
        case 26:
        	// Event 26 removes the active timer named by the component id; a missing timer is only
        	// logged at debug level.
        	if (getTestStateProcess().getTestState().removeActiveTimer(inst.getComponentID())) {
        		Log.debug("Timer ({}) is removed from TestState", inst.getComponentID());
        	} else {
        		Log.debug("Timer ({}) is not found", inst.getComponentID());
        	}
        	break;
        }
    }
    
    private void processLogEventForXML() {
    
        LogEvent inst = (LogEvent) getInstruction();
        CandidateManagerProcessIF candidateManager = getTestStateProcess().getCandidateManager();
        // Built once with the candidate id and last action and shared by most cases below; event 6
        // rebuilds it to add the direction type.
        LogData logData = new LogData(candidateManager.getIbtStartParameter().getCandidateId(),
               inst, getTestStateProcess().getLastAction());
        switch(inst.getLogEventID()) {
        case 0:
            // Event to watch for test cancellation
            candidateManager.getEventLog().addEventLogQueue(logData);
            break;
        case 2:
            // Event to watch for page timeout start
            getTestStateProcess().logEndEvent(true, inst);
            candidateManager.getEventLog().addEventLogQueue(logData);
            getTestStateProcess().saveStartLogEvent(logData);
            break;
        case 4:
            // Event to watch for page timeout escape
            getTestStateProcess().logEndEvent(true, inst);
            candidateManager.getEventLog().addEventLogQueue(logData);
            getTestStateProcess().saveStartLogEvent(logData);
            break;
        case 6:
            // Event to watch for review end
            getTestStateProcess().logEndEvent(true, inst);
            logData = new LogData(candidateManager.getIbtStartParameter().getCandidateId(),
                   inst, getTestStateProcess().getLastAction(), getTestStateProcess().getDirectionData().getDirectionType());
            candidateManager.getEventLog().addEventLogQueue(logData);
            getTestStateProcess().saveStartLogEvent(logData);
            break;
        case 8:
            // Event to watch for section pause ending
            getTestStateProcess().logEndEvent(true, inst);
            candidateManager.getEventLog().addEventLogQueue(logData);
            getTestStateProcess().saveStartLogEvent(logData);
            break;
        case 10:
            // Event to watch for section pause start
            getTestStateProcess().logEndEvent(true, inst);
            candidateManager.getEventLog().addEventLogQueue(logData);
            getTestStateProcess().saveStartLogEvent(logData);
            break;
        case 12:
            // Event to watch for test suspension
            getTestStateProcess().logEndEvent(true, inst);
            candidateManager.getEventLog().addEventLogQueue(logData);
            getTestStateProcess().saveStartLogEvent(logData);
            break;
        case 13:
            // Event to watch for calculator start
            candidateManager.getEventLog().addEventLogQueue(logData);
            // Calculator state is tracked so that event 14 only logs a quit after a logged start;
            // repeated quits log nothing.
            getTestStateProcess().setCalculatorStarted(true);
            break;
        case 14:
            // Event to watch for calculator quit
            if (getTestStateProcess().isCalculatorStarted()) {
                candidateManager.getEventLog().addEventLogQueue(logData);
                getTestStateProcess().setCalculatorStarted(false);
            }
            break;
        case 16:
            // Event to watch for timeout escape
            getTestStateProcess().logEndEvent(true, inst);
            candidateManager.getEventLog().addEventLogQueue(logData);
            getTestStateProcess().saveStartLogEvent(logData);
            break;
        case 18:
            // Event to watch for warmup start
            candidateManager.getEventLog().addEventLogQueue(logData);
            getTestStateProcess().saveStartLogEvent(logData);
            break;
        case 19:
        // Events 19 and 20 are not queued here; they go to the current delivery component wrapped
        // as a server log event. That component must implement CompDeliveryIF or the cast fails.
        case 20:
            // Event to watch for review ready to end start
            // Event to watch for timer expired
        	((CompDeliveryIF)candidateManager.getCurrentDeliveryComponent()).processEvent(new DataBundle(new LogEventServer(logData)));
            break;
        case 22:
            // Event to watch for termination condition start
            getTestStateProcess().logEndEvent(true, inst);
            candidateManager.getEventLog().addEventLogQueue(logData);
            getTestStateProcess().saveStartLogEvent(logData);
            break;
        case 23:
            // Event to watch for recovery point complete
            getTestStateProcess().resetInRecovery();
            candidateManager.getEventLog().addEventLogQueue(logData);
            break;
        case 24:
            // Event to watch for timers start
            getTestStateProcess().logEndEvent(true, inst);
            candidateManager.getEventLog().addEventLogQueue(logData);
            break;
        case 27:
            // Event to watch for admin override
            getTestStateProcess().setLastAction("Admin Override", 0L);
            candidateManager.getEventLog().addEventLogQueue(logData);
            break;
        case 28:
            // Event to watch for text display start
        case 29:
            // Event to watch for audio autoplay start
            candidateManager.getEventLog().addEventLogQueue(logData);
            break;
        case 30:
            // Event to watch for scroll listener scrolled
            candidateManager.getEventLog().addEventLogQueue(logData);
            break;
        case 32:
            // Event to watch for warmup timer end
            getTestStateProcess().logEndEvent(true, inst);
            candidateManager.getEventLog().addEventLogQueue(logData);
            getTestStateProcess().saveStartLogEvent(logData);
            break;
        case 35:
            // Event to watch for review ready to end display normal
            candidateManager.getEventLog().addEventLogQueue(logData);
            break;
        case 36:
            // Event to watch for review ready to end display entire test wrapup
            candidateManager.getEventLog().addEventLogQueue(logData);
            // Unlike the other end events, this one is queued before the previous start event is
            // closed.
            getTestStateProcess().logEndEvent(true, inst);
            break;
        case 37:
            // Event to watch for calculator loaded
            candidateManager.getEventLog().addEventLogQueue(logData);
            break;
        case 38:
            // Event to watch for visuals only complete
            candidateManager.getEventLog().addEventLogQueue(logData);
            break;
        case 39:
            // Event to watch for audio played complete
            candidateManager.getEventLog().addEventLogQueue(logData);
            break;
        case 41:
            // Event to watch for NO IMAGE response
            logData.setEventAction(""); 
            candidateManager.getEventLog().addEventLogQueue(logData);
            break;
        case 42:
            // Event to watch for response
            logData.setEventAction("");
            candidateManager.getEventLog().addEventLogQueue(logData);
            break;
        default:
            // Unlisted event ids are ignored and nothing is written.
            break;
        }
    }
}
