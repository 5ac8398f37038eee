package org.synorel.ibt.delivery.server.controller.process;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.ClientEvent;
import org.synorel.ibt.delivery.common.componentdata.DirectionData;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CancelAllTimers;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientEventOverride;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayAISelect;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayBreak;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayDISelect;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayDir;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMessage;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Displayable;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.StartTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ItemTokenOverride;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.state.Item;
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
 * Per-candidate companion to the Candidate Manager that tracks test state, queues server
 * instructions for delta files and mirrors client instructions into the TestState. It is
 * Serializable, so every non-transient field, including the queue and the rollback maps, travels
 * with it.
 */
public class TestStateProcess implements Serializable {
  private static final Logger Log =
    LoggerFactory.getLogger(TestStateProcess.class);
  /** Serial version ID */
  private static final long serialVersionUID = 4001937169374855634L;

  /** Candidate Manager Process */
  private CandidateManagerProcess candidateManager;

  private TestState testState;

  /** Last Action (ex. F2, F3, F4) */
  private String lastAction = "";

  /** Last Action Time stamp */
  private long lastActionTimestamp;

  /** List of Instructions */
  private ArrayList<ServerInstruction> instructionQueue =
    new ArrayList<ServerInstruction>();

  /** Keep track of instruction delta uncommit id, e.g. <startItemInstId,
   * UnCommit_ID> */
  private TreeMap<Integer, String> unCommitIdList =
    new TreeMap<Integer, String>();

  /** Keep track of instruction delta rollback instruction list */
  private HashMap<Integer, ArrayList<ServerInstruction>> rollbackInstList =
    new HashMap<Integer, ArrayList<ServerInstruction>>();

  /** Heartbeat count to write an interval data to the database */
  private int heartbeatCount;

  /** Log Data object of the test object start event */
  private LogData startLogEvent;

  /** Termination code */
  private String terminationCode;

  /** Item direction data */
  private DirectionData directionData;

  /** Last uploaded batch sequence number */
  private int lastBatchSeq;

  /** Last batch timestamp processed by server side */
  private long sendBatchTimestamp;

  /**
   * Guards setClientStartedStatus so the registration status is set to 20 at most once per run;
   * resetInRecovery clears it, so after recovery the next call sets the status again.
   */
  private boolean isClientStarted;

  private boolean isCalculatorStarted;

  private long lastInstTimestamp;

  private boolean isProcessInstructionRecovery;

  /**
   * Constructor
   *
   * @param candidateManager Candidate Manager Process
   * @param testState test state of candidate
   */
  public TestStateProcess(CandidateManagerProcess candidateManager,
    TestState testState) {
    this.candidateManager = candidateManager;
    this.testState = testState;
  }

  /**
   * Reset testStateProcess if the Candidate Manager process
   * runs into recovery mode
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
    sendBatchTimestamp = 0;

    // Only lastBatchSeq is restored from the stored session record; the queue, rollback maps and
    // timestamps stay empty. If no record comes back, the previous lastBatchSeq is kept as it is.
    TestSessionData data =
      candidateManager.getResult1Access()
        .getSessionLastRecordDataByType(
          candidateManager.getProcessData().getCandidateId(),
          candidateManager.getIbtStartParameter()
            .getRegistrationSystemId(), 3);
    if (data != null) {
      lastBatchSeq = data.getLastBatchSeq();
      Log.info("resetInRecovery(): lastBatchSeq = {}", lastBatchSeq);
    }
  }

  /**
   * Process Event from Candidate Manager Process
   *
   * @param inst Server Instruction send by Candidate Manager
   * @param dataBundle Information that used in processEvent
   */
  public void processEvent(
    ServerInstruction inst, DataBundleIF dataBundle) {
    // Calls inst.toString() directly, so a null instruction throws here before any command is
    // built.
    Log.info("processEvent(): candidateId = {}, Instruction = {}",
      candidateManager.getProcessData().getCandidateId(),
      inst.toString());
    // The command's own logic runs first, so any state it changes is visible to the mapping step
    // below. The order of these two steps matters.
    TestStateProcessCommand command =
      TestStateProcessCommandFactory.buildCommand(inst, dataBundle,
        this);
    // Execute the instruction specific logic
    command.commandSpecificExecute();

    // Mapping to process instruction
    ServerInstruction processInst =
      InstructionMappingFactory.buildMappingInstruction(inst, this);

    // The mapped instruction reaches Component Delivery only when the mapping produced one and a
    // delivery component is current. Otherwise the event stops after the command step and nothing
    // is sent.
    if (processInst != null
      && candidateManager.getCurrentDeliveryComponent() != null) {

      // Send instruction to Component Delivery
      dataBundle.setProcessInstruction(processInst);
      ((CompDeliveryIF) candidateManager
        .getCurrentDeliveryComponent()).processEvent(dataBundle);
    }
  }

  /**
   * Add instruction to the instructionQueue
   *
   * @param inst Server Instruction send by Candidate Manager
   */
  public void addInstructionToQueue(ServerInstruction inst) {
    // The last queued timestamp is taken even if it is older than an earlier one, so this holds
    // the timestamp of the last add, not the newest one.
    lastInstTimestamp = inst.getTimestamp();
    instructionQueue.add(inst);
  }

  public long getLastInstTimestamp() {
    return lastInstTimestamp;
  }

  public boolean isProcessInstructionRecovery() {
    return isProcessInstructionRecovery;
  }

  public void setProcessInstructionRecovery(
    boolean isProcessInstructionRecovery) {
    this.isProcessInstructionRecovery = isProcessInstructionRecovery;
  }

  public int getLastBatchSeq() {
    return lastBatchSeq;
  }

  /**
   * Set the last batch sequence; -1 and 0 are ignored
   */
  public void setLastBatchSeq(int lastBatchSeq) {
    // Values -1 and 0 are treated as "no sequence" and leave the stored value unchanged. For
    // example, set(5) then set(0) still leaves 5.
    if (lastBatchSeq != -1 && lastBatchSeq != 0) {
      this.lastBatchSeq = lastBatchSeq;
    }
  }

  public long getSendBatchTimestamp() {
    return sendBatchTimestamp;
  }

  public void setSendBatchTimestamp(long sendBatchTimestamp) {
    this.sendBatchTimestamp = sendBatchTimestamp;
  }

  /**
   * @return the lastAction
   */
  public String getLastAction() {
    return lastAction;
  }

  /**
   * Set lastAction and lastActionTimestamp
   *
   * @param lastAction is a string represents F2, F3, F4,...
   * @param lastActionTimestamp timestamp and it called lastActionTimestamp
   */
  public void setLastAction(String lastAction, long lastActionTimestamp) {
    this.lastAction = lastAction;
    this.lastActionTimestamp = lastActionTimestamp;
  }

  /**
   * @return the lastActionTimestamp
   */
  public long getLastActionTimestamp() {
    return lastActionTimestamp;
  }

  /**
   * Write server instructions to a file if the candidateManager.isWriteResultToXML() is false
   */
  public void writeAllDelta() {

    // Deltas are written only when XML result output is off and the queue has something in it. The
    // queue is passed as is and is not cleared here, so a second call writes the same instructions
    // again.
    if (!candidateManager.isWriteResultToXML()
      && !instructionQueue.isEmpty()) {

      try {
        candidateManager.getProcessUtilities().writeAllDelta(
          instructionQueue,
          this.candidateManager.getProcessData()
            .getNextDeltaSeq(), lastBatchSeq);
        Log
          .info(
            "TestStateProcess.writeAllDelta(): deltas are persisted. pkgId = {}, candidateId = {}",
            this.candidateManager.getProcessData().getPackageId(),
            this.candidateManager.getProcessData()
              .getCandidateId());
      } catch (FileWriteException e) {
        // A failed file write is turned into a ShutdownException and rethrown, so a delta
        // persistence error ends the process instead of being logged and skipped.
        throw new ShutdownException("There is file access exception: "
          + e.getMessage());
      }
    }
  }

  /**
   * Check if the timer type is active timer or not
   *
   * @param type timer type
   * @return true if it is active timer. false otherwise
   */
  public boolean isActiveTimer(int type) {
    // Timer types 5, 6, 7, 8, 10 and 11 are not tracked; any other type, including unknown ones,
    // counts as active.
    if (type == 5
      || type == 6
      || type == 7
      || type == 11
      || type == 10
      || type == 8) {
      return false;
    }

    return true;
  }

  /**
   * @return the candidateManager
   */
  public CandidateManagerProcess getCandidateManager() {
    return candidateManager;
  }

  /**
   * @return the testState
   */
  public TestState getTestState() {
    return testState;
  }

  /**
   * @return the terminationCode
   */
  public String getTerminationCode() {
    return terminationCode;
  }

  /**
   * @param terminationCode Termination code
   */
  public void setTerminationCode(String terminationCode) {
    this.terminationCode = terminationCode;
  }

  /**
   * @return the heartbeatCount
   */
  public int getHeartbeatCount() {
    return heartbeatCount;
  }

  /**
   * Reset heartbeat count
   */
  public void resetHeartbeatCount() {
    this.heartbeatCount = 0;
  }

  /**
   * Increase heartbeat count
   */
  public void incHeartbeatCount() {
    this.heartbeatCount++;
  }

  /**
   * Check if the heartbeat count reach NUM_HEARTBEAT_WRITE_DB or not
   *
   * @return true if heartbeat count reach the set limit. false
   *         otherwise
   */
  public boolean isHeartbeatCountReached() {
    // This uses an exact equality test, so the count must be reset once it reaches the limit. If
    // it goes past the limit without a reset, this never returns true again.
    return (this.heartbeatCount == candidateManager.getServerPropertyData().getNumHeartbeatWriteDB());
  }

  /**
   * Write valid deltas to a file
   */
  public void writeValidDelta() {

    // Unlike writeAllDelta, this writes whether or not XML result output is enabled.
    if (!instructionQueue.isEmpty()) {

      try {
        candidateManager.getProcessUtilities().writeValidDelta(instructionQueue,
          candidateManager.getProcessData().getNextDeltaSeq(), lastBatchSeq);
      } catch (FileWriteException e) {
        throw new ShutdownException("There is file access exception: " + e.getMessage());
      }
    }
  }

  /**
   * @return the eventLog
   */
  public EventLogProcess getEventLog() {
    return candidateManager.getEventLog();
  }

  /**
   * @return the testObjectStartLogEvent
   */
  public LogData getStartLogEvent() {
    return startLogEvent;
  }

  /**
   * Get component item direction data
   *
   * @return DirectionData direction data
   */
  public DirectionData getDirectionData() {
    return directionData;
  }

  /**
   * Create the Uncommit_ID that groups instructions/deltas.
   *
   * @param inst -- server instruction that triggers the grouping
   * @param instList -- server instructions processed by itembank/comp
   * @return true if an Uncommit_ID is created.
   */
  public boolean groupInstructionRollbackCommit(ServerInstruction inst,
    ArrayList<ServerInstruction> instList) {
    // The shared maps are passed in for the utilities to update. The two null arguments are passed
    // exactly as shown.
    return candidateManager.getProcessUtilities()
      .groupInstructionRollbackCommit(null, inst,
        unCommitIdList, rollbackInstList, null, instList);
  }

  /**
   * Synchronize the test state with the test on the client side such as what are the active timers
   * and ui status. Log UI status also.
   *
   * @param clientInst -- ClientInstruction
   * @param serverInst -- ServerInstruction
   */
  public void processTestStateSynchronization(
    ClientInstruction clientInst, ServerInstruction serverInst) {
    Log.debug("processTestStateSynchronization(): instruction - {}",
      clientInst.toString());
    // Instructions flagged to be processed once are stored disabled, so a replay does not run them
    // again.
    clientInst.setEnabled(!clientInst.isToBeProcessedOnce());

    if (clientInst instanceof Displayable) {
      Displayable displayInst = ((Displayable) clientInst);

      if (displayInst.getUIData() != null) {
        try {
          // The UI data is cloned so that later changes to the instruction's UIData do not alter
          // the stored UI state. If cloning fails, the whole synchronization is aborted.
          testState.updateUIState((UIData) displayInst.getUIData()
            .clone());
        } catch (CloneNotSupportedException e) {
          Log.error("{}", candidateManager.getProcessData()
            .getCandidateId() + ": UIData clone error");
          throw new CandidateProcessException(
            "TestStateProcess.processTestStateSynchronization()",
            e);
        }
      }
    }

    if (clientInst instanceof StartTimer) {
      ClientTimerData timerData =
        ((StartTimer) clientInst).getClientTimer();

      if (isActiveTimer(timerData.getType())) {
        testState.addActiveTimer(timerData);
        Log.debug("Timer ({}) is added to TestState", timerData.getTimerId());
      }
    } else if (clientInst instanceof CancelAllTimers) {
      ArrayList<String> excludedTimers =
        ((CancelAllTimers) clientInst).getExcludedTimers();
      ClientTimerData[] activeTimers = testState.getActiveTimers();
      // This iterates over the array returned by getActiveTimers, not the live collection, so
      // removing timers while iterating is intended. A null excluded list would throw here.
      for (ClientTimerData timer : activeTimers) {
        if (!excludedTimers.contains(timer.getTimerId())) {
          testState.removeActiveTimer(timer.getTimerId());
        }

      }
    } else if (clientInst instanceof UIInstruction) {
      // For UIInstruction a null UIData throws on clone, unlike the Displayable branch above,
      // which checks for null.
      UIData uiData = ((UIInstruction) clientInst).getUIData();

      try {
        testState.updateUIState((UIData) uiData.clone());
      } catch (CloneNotSupportedException e) {
        Log.error("{}", candidateManager.getProcessData()
          .getCandidateId() + ": UIData clone error");
        throw new CandidateProcessException(
          "TestStateProcess.processTestStateSynchronization()", e);
      }

      // Log new ui data
      LogData logData = createLogData(serverInst);
      logData.setEventType("97");
      logData.setEventStatus("12");
      StringBuffer desc = new StringBuffer("Title Left = ");
      desc.append(uiData.getTitleLeft());
      desc.append(", Title Center = ");
      desc.append(uiData.getTitleCenter());
      desc.append(", Title Right = ");
      desc.append(uiData.getTitleRight());
      if (uiData.getToolbarButtons() != null) {
        ButtonAttributes[] buttons = uiData.getToolbarButtons();
        for (ButtonAttributes button : buttons) {
          desc.append(" | ");
          desc.append(button.getToolbarButtonID().getText());
          desc.append(", visible = ");
          desc.append(button.isVisible());
          desc.append(", enabled = ");
          desc.append(button.isEnabled());
        }
      }
      logData.setCompDesc(desc.toString());
      candidateManager.getEventLog().addEventLogQueue(logData);
    } else if (clientInst instanceof ClientEventOverride) {
      ClientEvent[] clientEvents =
        ((ClientEventOverride) clientInst).getClientEvents();
      testState.setClientEvent(clientEvents);
    } else if (clientInst instanceof DisplayDir) {
      DisplayDir dirInst = (DisplayDir) clientInst;
      directionData = dirInst.getDirectionData();

      // if direction will be automatically displayed,
      // disable this instruction to avoid display twice
      if (directionData.getDirectionType().equals("15")
        || directionData.getDirectionType().equals("14")) {
        dirInst.setEnabled(false);
      }
    } else if (clientInst instanceof ItemTokenOverride) {
      ItemTokenOverride tokenInst = ((ItemTokenOverride) clientInst);
      testState.setItemTokenValue(tokenInst.getTokenKey(),
        tokenInst.getValue());
    } else if (clientInst instanceof DisplayBreak) {
      candidateManager.updateTestInfo("Break");
      Log.info("{} is in Break", candidateManager
        .getTestAppointmentData().getCandidateId());
    } else if (clientInst instanceof DisplayAISelect) {
      candidateManager
        .updateTestInfo("AI");
      Log.info("{} is in AI", candidateManager
        .getTestAppointmentData().getCandidateId());
    } else if (clientInst instanceof DisplayDISelect) {
      candidateManager
        .updateTestInfo("DI");
      Log.info("{} is in DI", candidateManager
        .getTestAppointmentData().getCandidateId());
    }
  }

  /**
   * Check if client instruction needs to be processed by calling processInstructionServer method
   * in Component Delivery
   *
   * @param itemIndex -- index of the item in the test state
   * @param instIndex -- index of the instruction in the item
   * @return true if needs to be processed. false otherwise
   */
  public boolean isCompNeedToProcessed(int itemIndex, int instIndex) {
    Log.debug("  Item index = {}; instruction index = {}", itemIndex,
      instIndex);
    Item item = testState.getItem(itemIndex);
    ClientInstruction clientInst = item.getInstruction(instIndex);
    Log.debug("  Instruction type = {}", clientInst.getType());

    // A type 1005 message whose sequence plus one equals 27 is always processed. Other 1005
    // messages are still processed through the list below.
    if (clientInst.getType() == 1005) {
      DisplayMessage msgInst = (DisplayMessage) clientInst;
      // Comparing sequence + 1 to 27 means this matches a message sequence of 26.
      if ((msgInst.getMessageData().getMsgSequence() + 1) == 27) {
        Log.debug("  isCompNeedToProcessed = true");
        return true;
      }
    }

    boolean isNeedProcessed =
      (clientInst.getType() == 1004
        || clientInst.getType() == 1003
        || clientInst.getType() == 1005
        || clientInst.getType() == 1006
        || clientInst.getType() == 1002
        || clientInst.getType() == 1071
        || clientInst.getType() == 1069
        || clientInst.getType() == 1070
        || clientInst.getType() == 1076 || clientInst
        .getType() == 1039);

    Log.debug("  isCompNeedToProcessed = {}", isNeedProcessed);

    return isNeedProcessed;
  }

  /**
   * Save start event of objects, such as item/section, to prepare for logging an end event of the
   * objects.
   *
   * @param logData object to be logged
   */
  public void saveStartLogEvent(LogData logData) {
    try {
      // A clone is stored so that later changes to the caller's LogData do not alter the saved
      // start event.
      this.startLogEvent = (LogData) logData.clone();
    } catch (CloneNotSupportedException e) {
      Log.error("{}", candidateManager.getProcessData()
        .getCandidateId() + ": LogData clone error");
      throw new CandidateProcessException(
        "TestStateProcess.saveStartLogEvent(): " + e);
    }
  }

  /**
   * Add an end event such as Item Exit to the eventLogQueue
   *
   * @param isDisplayable Check if the instruction it can be
   *            display or not
   * @param currInst Current Instruction
   */
  public void logEndEvent(boolean isDisplayable, ServerInstruction currInst) {
    // End events are logged only in XML-result mode, only for displayable instructions, and only
    // when a start event with a type has been saved.
    if (candidateManager.isWriteResultToXML()
      && this.startLogEvent != null
      && this.startLogEvent.getEventType() != null && isDisplayable) {

      if (startLogEvent.getEventType().equals("7")
        || startLogEvent.getEventType().equals("8")
        || startLogEvent.getEventType().equals("5")
        || startLogEvent.getEventType().equals("2")
        || startLogEvent.getEventType().equals("6")
        || startLogEvent.getEventType().equals("10")
        || startLogEvent.getEventType().equals("12")
        || startLogEvent.getEventType().equals("13")
        || startLogEvent.getEventType().equals("18")
        || startLogEvent.getEventType().equals("14")
        || startLogEvent.getEventType().equals("15")
        || startLogEvent.getEventType().equals("16")
        || startLogEvent.getEventType().equals("17")
        || startLogEvent.getEventType().equals("3")
        || startLogEvent.getEventType().equals("4")) {

        // Status 2 marks the saved start event as ended, and the last user action is recorded on
        // it.
        startLogEvent.setEventStatus("2");
        startLogEvent.setEventAction(lastAction);

        // The end timestamp must be strictly after the start. If the instruction is not later, the
        // start time plus 1 is used, so 1000 with an instruction at 1000 gives 1001.
        if (currInst.getTimestamp() > (startLogEvent.getTimeStamp())) {
          startLogEvent.setTimeStamp(currInst.getTimestamp());
        } else {
          startLogEvent.setTimeStamp(startLogEvent.getTimeStamp() + 1);
        }
        candidateManager.getEventLog()
          .addEventLogQueue(startLogEvent);
        // Clearing the saved event means one start event yields at most one end event.
        startLogEvent = null;
      }
    }
  }

  /**
   * Create a LogData object
   *
   * @param inst server instruction supplying the timestamp
   * @return LogData LogData object contains information from a server instruction
   */
  public LogData createLogData(ServerInstruction inst) {
    LogData logData = new LogData();

    // The candidate id comes from the start parameters, while other log lines in this class use
    // the process data id.
    logData.setCandidateId(candidateManager.getIbtStartParameter()
      .getCandidateId());
    logData.setTimeStamp(inst.getTimestamp());

    return logData;
  }

  /**
   * Set registration status to 20 (Test Delivered) once
   */
  public void setClientStartedStatus() {
    if (!isClientStarted) {
      // update status to 20 Test Delivered
      candidateManager.getRegistrationProcess().setStatus(
        20, "Test Delivered");
      isClientStarted = true;
    }
  }

  public boolean isCalculatorStarted() {
    return isCalculatorStarted;
  }

  public void setCalculatorStarted(boolean isCalculatorStarted) {
    this.isCalculatorStarted = isCalculatorStarted;
  }
}
