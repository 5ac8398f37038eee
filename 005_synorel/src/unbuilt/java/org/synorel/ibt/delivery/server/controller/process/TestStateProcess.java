package org.synorel.ibt.delivery.server.controller.process;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.ClientEvent;
import org.synorel.ibt.delivery.common.componentdata.DirectionData;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CancelAllTimers;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientEventOverride;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayDir;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMessage;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Displayable;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.StartTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ItemTokenOverride;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.exception.FileWriteException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcess;
import org.synorel.ibt.delivery.server.controller.candidate.EventLogProcess;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.testdelivery.CompDeliveryIF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This object contains the logic to process an inbound server instruction and generate output.
 */
public class TestStateProcess implements Serializable {
    
    /**
     * Holds the per-candidate test state, the queue of instructions awaiting a delta write, the
     * rollback bookkeeping and start/end event logging.
     */
    private static final Logger logger = LoggerFactory.getLogger(TestStateProcess.class);
    private static final long serialVersionUID = 4001937169374855634L;

    private CandidateManagerProcess candidateManager;
	private TestState testState;
	
    private String lastAction = "";
    private long lastActionTimestamp;
    private ArrayList<ServerInstruction> instructionQueue = new ArrayList<ServerInstruction>();

    //Rollback
    //Uncommitted ids
    private TreeMap<Integer, String> unCommitIdList = new TreeMap<Integer, String>();
    //Instructions held for rollback/commit
    private HashMap<Integer, ArrayList<ServerInstruction>> rollbackInstList = new HashMap<Integer, ArrayList<ServerInstruction>>();
    
    private int heartbeatCount;
    private LogData startLogEvent;  //Logging
    private String terminationCode;
    private DirectionData directionData;
    private int lastBatchSeq;
    private boolean isClientStarted;
    private boolean isCalculatorStarted; //whether the calculator is started
    private long lastInstTimestamp;
	
    
    /**
     * Constructor.  
     * 
     * @param candidateManager CandidateManagerProcess
     * @param testState TestState
     */
	public TestStateProcess(CandidateManagerProcess candidateManager, TestState testState) {
		this.candidateManager = candidateManager;
		this.testState = testState;
	}

    /**
     * Reset in-progress variables for test state restore and continue current running with clean up
     */
    public void resetInRecovery() {
        startLogEvent = null;
        lastAction = "";
        lastActionTimestamp = 0;
        unCommitIdList.clear();
        rollbackInstList.clear();
        instructionQueue.clear();
        isClientStarted = false;
        isCalculatorStarted = false;
        // Only when no batch sequence is known is it reloaded from the last stored session record,
        // and it stays 0 if no record exists.
        if (lastBatchSeq == 0) {
            TestSessionData testSessionData = candidateManager.getResult1Access()
                    .getSessionLastRecordDataByType(candidateManager.getProcessData().getCandidateId(),
                            candidateManager.getIbtStartParameter().getRegistrationSystemId(), 
                            3); 
            if (testSessionData != null) {
                lastBatchSeq = testSessionData.getLastBatchSeq();
            } 
        }
    }
	
	/**
     * To process each instruction: execute its command, then pass the mapped instruction to the current delivery component
	 * 
	 * @param inst ServerInstruction
	 * @param dbif DataBundleIF
	 */
	public void processEvent(ServerInstruction inst, DataBundleIF dbif) {
		logger.debug("Instruction: {}", inst.toString());
		
	    //Step 1: Execute phase 1 logic.  
	    TestStateProcessCommand cmd = TestStateProcessCommandFactory.buildCommand(inst, dbif, this);
		// The command runs before mapping, so the mapping factory sees any state the command just
		// changed.
		cmd.commandSpecificExecute();

		//Step 2: Map a requested instruction to display instruction
		ServerInstruction processInst = InstructionMappingFactory.buildMappingInstruction(inst, this); 
		
		//Display instruction
        if (processInst != null
                && candidateManager.getCurrentDeliveryComponent() != null) {
            dbif.setProcessInstruction(processInst);
            ((CompDeliveryIF)candidateManager.getCurrentDeliveryComponent()).
                processEvent(dbif);
        }
	}
	

    /** 
     * Add instruction to sequential instruction queue and update lastInstTimestamp
     * 
     * @param inst ServerInstruction
     */
    public void addInstructionToQueue(ServerInstruction inst) {
        // The timestamp is taken from the last added instruction, not the largest, so out-of-order
        // input can move it back.
        lastInstTimestamp = inst.getTimestamp();
        instructionQueue.add(inst);
    }
    
	/**
	 * Get last instruction timestamp
	 * 
	 * @return long
	 */
	public long getLastInstTimestamp() {
		return lastInstTimestamp;
	}
	
	/**
	 * Get last batch sequence
	 * 
	 * @return int
	 */
	public int getLastBatchSeq() {
		return lastBatchSeq;
	}
	
	/**
	 * Set last batch sequence
	 * 
	 * @param newBatchSeq int
	 */
	public void setLastBatchSeq(int newBatchSeq) {
		//Not update when 0 and -1
		if (newBatchSeq != -1 && newBatchSeq != 0) {
			lastBatchSeq = newBatchSeq;
		}
	}
	
    /**
     * Get last action
     * 
     * @return String
     */
    public String getLastAction() {
        return lastAction;
    }

    /**
     * Set last action and last action timestamp
     * 
     * @param action String
     * @param timestamp long
     */
    public void setLastAction(String action, long timestamp) {
        lastAction = action;
        lastActionTimestamp = timestamp;
    }

    /**
     * Get last action timestamp
     * 
     * @return long
     */
    public long getLastActionTimestamp() {
        return lastActionTimestamp;
    }
	
    /**
     * Write all delta instructions in queue to a persistent file
     */
	public void writeAllDelta() {
		// In XML mode the queue is never written here; the queue is not cleared by this method.
		if (candidateManager.isWriteResultToXML() || instructionQueue.isEmpty()) {
			return;
		}
		
		try {
			candidateManager.getProcessUtilities().writeAllDelta(instructionQueue,
					candidateManager.getProcessData().getNextDeltaSeq(), lastBatchSeq);
		} catch (FileWriteException e) {
			// A failed file write turns into a ShutdownException, ending processing rather than
			// continuing without the delta.
			throw new ShutdownException("There is file access exception: " + e.getMessage());			
		}
	}
    
	/**
     * Check if a timer type is an active timer, i.e. one kept in the test state's active timer list.
	 * Timer types 5, 6, 7, 8, 10 and 11 are not active.
	 * 
	 * @param timerType int
	 * @return boolean
	 */
	public boolean isActiveTimer(int timerType) {
		if (timerType == 5
			    || timerType == 6
			    || timerType == 7
				    || timerType == 11
			    || timerType == 10
			    || timerType == 8) 
			return false;
		else
			return true;
	}    
	
	/**
	 * Get candidate manager
	 * 
	 * @return CandidateManagerProcess
	 */
	public CandidateManagerProcess getCandidateManager() {
		return candidateManager;
	}

	/**
	 * Get test state
	 * 
	 * @return TestState
	 */
	public TestState getTestState() {
		return testState;
	}	
		
	/**
	 * Get termination code
	 * 
	 * @return String
	 */
	public String getTerminationCode() {
		return terminationCode;
	}

	/**
	 * Set termination code
	 * 
	 * @param tc String
	 */
	public void setTerminationCode(String tc) {
		terminationCode = tc;
	}


	/**
	 * Get heartbeat count
	 * 
	 * @return int 
	 */
	public int getHeartbeatCount() {
		return heartbeatCount;
	}

    /**
     * Reset heartbeat count
     */
    public void resetHeartbeatCount() {
        heartbeatCount = 0;
    }
	
	/**
	 * Increase heartbeat count by 1
	 */
	public void incHeartbeatCount() {
		heartbeatCount = heartbeatCount + 1;
	}

	/**
	 * Check if heartbeat count reach a number for committing data
	 * 
	 * @return boolean 
	 */
	public boolean isHeartbeatCountReached() {
		// Only an exact match counts; once the count passes the threshold without a reset it is
		// never reached again.
		if (heartbeatCount == candidateManager.getServerPropertyData().getNumHeartbeatWriteDB())
			return true;
		else
			return false;
	}
	
    /**
     * Write all valid delta instructions in queue to a persistent file
     */
    public void writeValidDelta() {
        // Unlike writeAllDelta, this does not skip in XML mode.
        if (instructionQueue.isEmpty()) {
            return;
        }
        
        try {
            candidateManager.getProcessUtilities().writeValidDelta(instructionQueue,
                    candidateManager.getProcessData().getNextDeltaSeq(), lastBatchSeq);
        } catch (FileWriteException e) {
            throw new ShutdownException("There is file access exception: " + e.getMessage());            
        }
    }
    
    /**
     * Get event log process
     * 
     * @return EventLogProcess
     */
    public EventLogProcess getEventLog() {
        return candidateManager.getEventLog();
    }
    
	/**
	 * Get start log event
	 * 
	 * @return LogData
	 */
	public LogData getStartLogEvent() {
		return startLogEvent;
	}

	/**
	 * Get direction data 
	 * 
	 * @return DirectionData
	 */
	public DirectionData getDirectionData() {
		return directionData;
	}

	/**
     * Get availability of instruction to be committed, 
     * and process instruction and list of uncommited instruction. 
     * 
	 * @param inst ServerInstruction
	 * @param unCommitedInstList ArrayList<ServerInstruction> 
     * @return boolean
     */
    public boolean groupInstructionRollbackCommit(ServerInstruction inst,
            ArrayList<ServerInstruction> unCommitedInstList) {
        // The shared uncommitted id map and rollback lists are updated by this call.
        return candidateManager.getProcessUtilities().groupInstructionRollbackCommit(
                null, inst, unCommitIdList, rollbackInstList, null, unCommitedInstList);
    }	
    
    /**
     * Process Test State Synchronization
     * 
     * @param clientInst ClientInstruction
     * @param inst ServerInstruction
     */
	public void processTestStateSynchronization(ClientInstruction clientInst, ServerInstruction inst) {
        logger.debug("processTestStateSynchronization(): instruction - {}", clientInst.toString());

        // Instructions flagged to be processed once are stored disabled so they are not replayed.
        clientInst.setEnabled(!clientInst.isToBeProcessedOnce());
		
		if (clientInst instanceof Displayable) {
			Displayable displayInst = (Displayable)clientInst;
			if (displayInst.getUIData() != null) {
				try {
					// A clone is stored so later changes to the instruction's UIData do not alter
					// the test state.
					testState.updateUIState((UIData)displayInst.getUIData().clone());
				} catch (CloneNotSupportedException e) {
				    logger.error("{}", candidateManager.getProcessData().getCandidateId() + ": UIData clone error");
					throw new CandidateProcessException("TestStateProcess.processTestStateSynchronization()", e);
				}
			}
		}
		
		if (clientInst instanceof StartTimer) {
			StartTimer startTimer = (StartTimer)clientInst;
			ClientTimerData timerData = startTimer.getClientTimer();
			
			//Add to active timer list
			if (isActiveTimer(timerData.getType())){ 
				testState.addActiveTimer(timerData);
                logger.debug("Timer ({}) is added to TestState", timerData.getTimerId());
			} 
		} else if (clientInst instanceof CancelAllTimers) {
			CancelAllTimers cancelAllTimers = (CancelAllTimers)clientInst;
			ArrayList<String> excludedTimers = cancelAllTimers.getExcludedTimers();
			ClientTimerData timerData;
			
			// Removal goes through testState while this iterator walks getActiveTimers(); if that
			// is the same backing list, the next call to next() can throw
			// ConcurrentModificationException.
			for (Iterator<ClientTimerData> iterator = testState.getActiveTimers().iterator(); iterator.hasNext();) {
				timerData = iterator.next();
				//remove from active timer list
				if (!excludedTimers.contains(timerData.getTimerId())) {
					testState.removeActiveTimer(timerData.getTimerId());
				}
			}			
		} else if (clientInst instanceof UIInstruction) {
			UIInstruction uiInstruction = (UIInstruction)clientInst;
			UIData newUIData = uiInstruction.getUIData();
			try {
				testState.updateUIState((UIData)newUIData.clone());
			} catch (CloneNotSupportedException e) {
			    logger.error("{}", candidateManager.getProcessData().getCandidateId() + ": UIData clone error");
				throw new CandidateProcessException("TestStateProcess.processTestStateSynchronization()", e);
			}
			LogData logData = this.createLogData(inst);
			logData.setEventType("97");
			logData.setEventStatus("12");			
			
			StringBuffer compDesc = new StringBuffer("Title Left = ");			
			compDesc.append(newUIData.getTitleLeft()).append(", ");
			compDesc.append("Title Center = ").append(newUIData.getTitleCenter()).append(", ");
			compDesc.append("Title Right = ").append(newUIData.getTitleRight());
			
			if (newUIData.getToolbarButtons() != null) {
				for (ButtonAttributes ba : newUIData.getToolbarButtons()) {
					compDesc.append(" | ");
					compDesc.append(ba.getToolbarButtonID().getText()).append(", ");
					compDesc.append("visible = ").append(ba.isVisible()).append(", ");
					compDesc.append("enabled = ").append(ba.isEnabled());
				}
			}
			logData.setCompDesc(compDesc.toString());
			candidateManager.getEventLog().addEventLogQueue(logData);
		} else if (clientInst instanceof ClientEventOverride) {
			ClientEventOverride clientEventOverride = (ClientEventOverride)clientInst;
			ClientEvent[] clientEvents = clientEventOverride.getClientEvents();
			testState.setClientEvent(clientEvents);
		} else if (clientInst instanceof DisplayDir) {
			DisplayDir displayDirI = (DisplayDir) clientInst;
			directionData = displayDirI.getDirectionData();
			// Direction types "15" and "14" are stored disabled so replay does not show them
			// again.
			if (directionData.getDirectionType().equals("15") ||
					directionData.getDirectionType().equals("14")) {
				displayDirI.setEnabled(false);
			}
		} else if (clientInst instanceof ItemTokenOverride) {
			ItemTokenOverride itemTokenOverride = (ItemTokenOverride)clientInst;
			testState.setItemTokenValue(itemTokenOverride.getToken(), itemTokenOverride.getValue());
		}
	}
	
	/**
	 * Check if an opened COMPONENT need to be processed in step replay
	 * 
	 * @param itemIndex int
	 * @param compIndex int
	 * @return boolean
	 */
	public boolean isCompNeedToProcessed(int itemIndex, int compIndex) {
        logger.debug("  Item index = {}; instruction index = {}", itemIndex, compIndex);
		ClientInstruction openInstruction = (ClientInstruction)testState.getItem(itemIndex).getInstruction(compIndex);
        logger.debug("  Instruction type = {}", openInstruction.getType());
		//A message with this sequence always needs to be processed
		if (openInstruction.getType() == 1005) {
			int msgSeq = ((DisplayMessage)openInstruction).getMessageData().getMsgSequence();
			if (msgSeq + 1 == 27) {
	            logger.debug("  isCompNeedToProcessed = true");
				return true;
			}
		}
		
		// Only these instruction types count as opened components for replay.
		boolean isCompOpen = openInstruction.getType() == 1004 || 
				openInstruction.getType() == 1003 ||
				openInstruction.getType() == 1005 ||
				openInstruction.getType() == 1006 ||
				openInstruction.getType() == 1002 ||
				openInstruction.getType() == 1071 ||
				openInstruction.getType() == 1069 ||
				openInstruction.getType() == 1070 ||
				openInstruction.getType() == 1076 ||
				openInstruction.getType() == 1039;			
        logger.debug("  isCompNeedToProcessed = {}", isCompOpen);
		return isCompOpen;
	}
	
	/**
	 * Save Start Log Event.
	 * Save the LogData defining a start logging event and waiting for a end logging event later and processed at next input.
	 * 
	 * @param logData LogData
	 */
	public void saveStartLogEvent(LogData logData) {
		try {
			this.startLogEvent = (LogData)logData.clone();
		} catch (CloneNotSupportedException e) {
	        logger.error("{}", candidateManager.getProcessData().getCandidateId() + ": LogData clone error");
			throw new CandidateProcessException("TestStateProcess.saveStartLogEvent(): " + e);
		}
	}

    /**
      * Logging end event for previous start
	 * 
	 * @param recover boolean
	 * @param inst ServerInstruction
	 */
	public void logEndEvent(boolean recover, ServerInstruction inst) {
        // An end event is logged only in XML mode, while recovering, and when a typed start event
        // is pending.
        if (!candidateManager.isWriteResultToXML() || startLogEvent == null || startLogEvent.getEventType() == null ||	!recover){
            return;
        }
            
		if (startLogEvent.getEventType().equals("7") || 			
				startLogEvent.getEventType().equals("8") ||
				startLogEvent.getEventType().equals("5") || 
				startLogEvent.getEventType().equals("2") || 
				startLogEvent.getEventType().equals("6") || 
				startLogEvent.getEventType().equals("10") ||
				startLogEvent.getEventType().equals("12") ||
				startLogEvent.getEventType().equals("13") ||
				startLogEvent.getEventType().equals("18") || 
				startLogEvent.getEventType().equals("14") ||
				startLogEvent.getEventType().equals("15") || 
				startLogEvent.getEventType().equals("16") ||  
				startLogEvent.getEventType().equals("17") ||
				startLogEvent.getEventType().equals("3") ||
				startLogEvent.getEventType().equals("4")) {
				
			startLogEvent.setEventStatus("2");
			startLogEvent.setEventAction(lastAction);
			
			// The end timestamp is kept strictly after the start; e.g. start 1000 with instruction
			// 900 gives 1001.
			if (inst.getTimestamp() > startLogEvent.getTimeStamp())
				startLogEvent.setTimeStamp(inst.getTimestamp());
			else
				startLogEvent.setTimeStamp(startLogEvent.getTimeStamp() + 1);
				
			candidateManager.getEventLog().addEventLogQueue(startLogEvent);
			// Cleared so the same start event cannot be closed twice.
			startLogEvent = null;
		}
	}
	

	/**
	 * Create LogData
	 * 
	 * @param inst ServerInstruction
	 * @return LogData
	 */
	public LogData createLogData(ServerInstruction inst) {
		LogData logData = new LogData();
		logData.setCandidateId(candidateManager.getIbtStartParameter().getCandidateId());
		logData.setTimeStamp(inst.getTimestamp());
		return logData;
	}

	/**
	 * Set Client Started Status
	 */
	public void setClientStartedStatus() {
		// Status 20 is sent once per run; resetInRecovery clears the flag so it is sent again.
		if (!isClientStarted) {
            candidateManager.getRegistrationProcess().setStatus(
                    20, "Test Delivered");
            isClientStarted = true;
		}
	}
	
    /**
     * Check if the calculator is started
     * 
     * @return boolean
     */
    public boolean isCalculatorStarted() {
        return isCalculatorStarted;
    }

    /**
     * Set Calculator Started state
     * 
     * @param isCalculatorStarted boolean
     */
    public void setCalculatorStarted(boolean isCalculatorStarted) {
        this.isCalculatorStarted = isCalculatorStarted;
    }	
}
