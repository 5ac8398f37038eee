package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.TimerExpired;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * Handles the TimerExpired instruction - updates the test state for expired
 * timers.
 */
public class TimerExpiredCommand extends TestStateProcessCommand {

   private static final long serialVersionUID = 7621511593243204648L;

   /**
    * Instantiates a new timer expired command.
    * 
    * @param instruction
    *           the instruction to execute
    * @param dataBundle
    *           the data bundle to use when executing the command
    * @param testStateProcess
    *           a state object contained by the state pair
    */
   public TimerExpiredCommand(TimerExpired instruction,
         DataBundleIF dataBundle, TestStateProcess testStateProcess) {
      super(instruction, dataBundle, testStateProcess);
   }

   /**
    * Records the expiry as the last action, logs it and sets the termination
    * code according to the type of the expired timer.
    */
   @Override
   protected void commandSpecificExecute() {

      /*
       * update to last action: timer expired
       */
      getTestStateProcess().setLastAction("Time Expired", 0L);

      /* update the log */
      TimerExpired timerExpiredInst = (TimerExpired) getInstruction();
      // Last action is set before the log data is built, so the event action read on the next
      // lines is "Time Expired".
      LogData logData = getTestStateProcess().createLogData(timerExpiredInst);
      logData.setCompId(timerExpiredInst.getTimerID());
      logData.setEventAction(getTestStateProcess().getLastAction());
      logData.setEventType("97");
      logData.setEventStatus("4");
      logData.setCompDesc("Time Expired; type = "
            + timerExpiredInst.getTimerType());
      getTestStateProcess().getEventLog().addEventLogQueue(logData);

      // Only timer types 9, 4, 1, 2 and 3 change the termination code; any other type is logged
      // and nothing more. Types 9 and 4 also zero the current item's remaining time, so they need
      // a current item to exist.
      if (timerExpiredInst.getTimerType() == ClientTimerData.CLIENT_ITEM_TIMER) {
         getTestStateProcess().getTestState().getCurrentItem().setTimeRemaining(0);
         // Type 9 is the only type that gives termination code "300"; types 1 to 4 give "3".
         getTestStateProcess().setTerminationCode("300");
      }

      else if (timerExpiredInst.getTimerType() == ClientTimerData.ITEM_TIMER) {
         getTestStateProcess().getTestState().getCurrentItem().setTimeRemaining(0);
         getTestStateProcess().setTerminationCode("3");
      }

      else if (timerExpiredInst.getTimerType() == ClientTimerData.SESSION_SEAT_TIMER
            || timerExpiredInst.getTimerType() == ClientTimerData.SECTION_TIMER
            || timerExpiredInst.getTimerType() == ClientTimerData.ITEMSET_TIMER) {
         // Types 1 to 3 leave the current item's remaining time as it was.
         getTestStateProcess().setTerminationCode("3");
      }

   }

}
