/*
 * Shared event handling for a chain of delivery components. An instruction a component does not
 * handle is passed up to its parent. Completion flows the same way: compCompleted calls the
 * parent's childCompleted, which clears the child reference and runs processEvent on the parent
 * with the same bundle. Before completing on end, abort or recovery instructions,
 * setTerminationCode records a code in the component's result data when that data implements
 * ResultIF. Subclasses call preProcessEvent first; it rejects a null bundle or instruction and
 * logs the component.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.Instruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.AOStopTest;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.RecoveryPoint;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetTerminationCode;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ResultIF;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.instruction.CleanComponent;
import org.synorel.ibt.delivery.server.common.instruction.TimeExpiredServer;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompBase;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.controller.process.TestStateProcess;
import org.synorel.ibt.delivery.server.model.common.ResultDataBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CompDeliveryBase 
  extends CompBase
  implements CompDeliveryIF {

  private static final long serialVersionUID = -4258466994527649223L;

  private static final Logger Log = LoggerFactory.getLogger(CompDeliveryBase.class);

  public CompDeliveryBase() {
    super();
  }

  @Override
  public void compInitialization(CompIF parent,
                    CandidateManagerProcessIF candidateManager,
                    CompDataBase compData) {
    super.compInitialization(parent, candidateManager, compData);

    // Components that also implement InitialResultIF get their result data set up right after the
    // base initialization has run.
    if (this instanceof InitialResultIF) {
      ((InitialResultIF) this).initializeResultData();
    }
  }

  /**
   * Marks this component's result with termination code "8", then forwards the call to the parent,
   * if any. The recovery-point branch of setTerminationCode only replaces a code that is still
   * "8".
   */
  @Override
  public void processRecovery() {  
    if (this.getCompData() instanceof ResultIF) {
      ResultDataBase resultData = ((ResultIF) this.getCompData()).getResultData();
      if ((resultData != null)) {
         resultData.setTerminationCode("8");
      }
    }
    if (this.getParentComp() != null) {
      ((CompDeliveryIF) this.getParentComp()).processRecovery();
    }
  }

  /**
   * Both null checks log at info level and throw CandidateProcessException, so no subclass switch
   * runs on a missing bundle or instruction.
   */
  protected void preProcessEvent(DataBundleIF dataBundle) {
    if (dataBundle == null) {
      Log.info("processEvent(): data bundle is null");
      throw new CandidateProcessException("processEvent(): data bundle is null");
    }
    Instruction inst = dataBundle.getProcessInstruction();
    if (inst == null) {
      Log.info("processEvent(): instruction is null");
      throw new CandidateProcessException("processEvent(): instruction is null");
    }

    logComponent();
    Log.debug("  Processing instruction: {}", inst.toString());
  }

  /**
   * Builds one debug line, for example "----- in X processEvent() (A1) -----" for a non-item with
   * id A1. The parenthesised part is left out when getCompId() is null, and an item count is added
   * after a semicolon only for ItemData.
   */
  private void logComponent() {
    StringBuffer logMsg = new StringBuffer("----- in " + getCompName() 
                                        + " processEvent()");
    if (getCompData().getCompId() != null) {
      logMsg.append(" (")
            .append(getCompData().getCompId());
      if (getCompData() instanceof ItemData) {
        logMsg.append("; ")
              .append(((ItemData) getCompData())
                     .getItemCountDisplayForm())
              .append(") -----");
      }
      else {
        logMsg.append(") -----");
      }
    }
    else {
      logMsg.append(" -----");
    }
    Log.debug("{}", logMsg.toString());
  }
  
  @Override 
  public void processEvent(DataBundleIF dataBundle) {  
    // No null checks here; callers run preProcessEvent first or pass a bundle already checked
    // further down the chain.
    ServerInstruction inst = dataBundle.getProcessInstruction();
    switch (inst.getType()) {
      // Cases 2008, 2009, 2011 and 2031 all record a termination code and complete this component;
      // setTerminationCode chooses the code by instruction type.
      case 2008:
        setTerminationCode(inst);
        compCompleted(dataBundle, null);
        break;

      case 2009:
        setTerminationCode(inst);
        compCompleted(dataBundle, null);
        break;

      case 2011: 
        setTerminationCode(inst);
        compCompleted(dataBundle, null);
        break;

      // set termination code
      case 2012:
        // Stores the instruction's code without completing, then always forwards the same bundle
        // to the parent, so ancestors that handle 2012 the same way store it too.
        if (this.getCompData() instanceof ResultIF) {
          ResultDataBase resultData = ((ResultIF) this.getCompData()).getResultData();
          if ((resultData != null)) {
            SetTerminationCode setTermInst = (SetTerminationCode) inst;
            resultData.setTerminationCode(setTermInst.getCode());
          }
        }
        if (this.getParentComp() != null) {
           ((CompDeliveryIF) this.getParentComp()).processEvent(dataBundle);
        }
        break;

      // recovery point
      case 2031:
        setTerminationCode(inst);
        compCompleted(dataBundle, null);
        break;

      // Registers this component with the candidate manager as the current delivery component and
      // stops; the instruction is not forwarded.
      case 5005:
        getCandidateManager().setCurrentDeliveryComponent(this);
        break;

      case 5008:
        compCompleted(dataBundle, null);
        break;

      // Consumed silently, so it neither reaches the parent nor raises the no-parent exception.
      case 5012:
        break;

      default:
        Log.debug("processEvent(): unhandled instruction = {}", inst.toString());
        // Unhandled instructions climb the parent chain. At a component with no parent the method
        // logs the candidate id and throws CandidateProcessException.
        if (this.getParentComp() != null) {
          ((CompDeliveryIF) this.getParentComp()).processEvent(dataBundle);
        }
        else {
          Log.info("{}: no parent component to handle instruction {}", 
                   getCandidateManager().getProcessData().getCandidateId(), 
                   inst.toString());
          throw new CandidateProcessException(getCompName() +  
                                              ".processEvent(): no parent component to handle instruction " 
                                              + inst.toString());
        }
    }
  }

  @Override
  public void childCompleted(DataBundleIF dataBundle) {
    // The parent then dispatches the child's bundle as if it arrived directly. For example, a
    // child completing on 2008 makes a base-class parent also record its code and complete, so
    // completion continues upward.
    setChildComp(null);
    processEvent(dataBundle);
  }

  @Override
  public void compCompleted(DataBundleIF dataBundle, Exception exception) {
    // The exception argument is not used here.
    Log.debug("compCompleted() is processed");
    
    // A component with no parent ends the completion chain here.
    if (this.getParentComp() != null) {
      ((CompDeliveryIF) this.getParentComp()).childCompleted(dataBundle);
    }
  }

  /**
   * Acts only when the result data exists and already holds a non-null code. The mapping is 2008
   * to "5" or "0", 2009 to "7", 2011 to "6", 5001 to "12" for the session seat timer and "3" for
   * other timers, 2031 as described below, and "8" for any other type.
   */
  protected void setTerminationCode(ServerInstruction inst) {
    if (this.getCompData() instanceof ResultIF) {
      ResultDataBase resultData = ((ResultIF) this.getCompData()).getResultData();

      if ((resultData != null) && (resultData.getTerminationCode() != null)) {
        switch (inst.getType()) {

          case 2008: 
            TestStateProcess ts = getCandidateManager().getTestStateProcess();
            // 2008 gives "5" only when the test state's last action contains "Quit" and its own
            // termination code is "5". Any other case, such as a null last action, gives "0".
            if (ts.getLastAction() != null  &&
                ts.getLastAction().indexOf("Quit") >= 0 &&
                ts.getTerminationCode() != null &&ts.getTerminationCode().equals("5")) {
              resultData.setTerminationCode("5");
            }
            else {
              resultData.setTerminationCode("0");
            }
            break;

          case 2009: 
            resultData.setTerminationCode("7");
            break;

          case 2011:
            resultData.setTerminationCode("6");
            break;
      
          case 5001: 
            ClientTimerData clientTimer = ((TimeExpiredServer) inst).getTimerData();
            if (clientTimer.getType() == ClientTimerData.SESSION_SEAT_TIMER) {
              resultData.setTerminationCode("12");  
            }
            else {
              resultData.setTerminationCode("3");
            }
            break;
      
          case 2031:
            RecoveryPoint recoveryPoint = (RecoveryPoint) inst;
            // A recovery point only replaces a code still at "8", as set by processRecovery or the
            // default branch. "300" becomes "0", and any other value, null included, is copied as
            // is. For example, "8" with "300" gives "0", while a code of "0" stays "0".
            if (resultData.getTerminationCode().equals("8")) { 
              if (recoveryPoint.getTerminationCode() != null && recoveryPoint.getTerminationCode().equals("300")) {
                resultData.setTerminationCode("0");
              }
              else {
                resultData.setTerminationCode(recoveryPoint.getTerminationCode());
              }
            }
            break;
             
          default:
            resultData.setTerminationCode("8");
            break;
        }
      }
    }
  }

  /**
   * True only when this is not a review launch, the package is a score test with score module
   * "SKM", and inst is null or neither a CleanComponent nor an AOStopTest. An AOStopTest gives
   * false whatever the other settings.
   */
  protected boolean isProcessSKM(ServerInstruction inst) {
    return (!getProcessData().getIbtParam().isReviewLaunch()) && 
           getProcessData().getPackageAdminData().isScoreTest() &&
           getProcessData().getPackageAdminData().getScoreModule().equals("SKM") &&
         (inst == null || (!(inst instanceof CleanComponent) && !(inst instanceof AOStopTest)));
  }
}
