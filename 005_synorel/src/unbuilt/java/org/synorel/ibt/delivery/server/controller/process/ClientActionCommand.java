/*
 * Reacts to an action text sent by the client. It records the text as the last action, with the
 * instruction timestamp, and compares it with the type of the currently started log event. If the
 * action closes that event, the end event is logged. Otherwise, specific texts clear the current
 * item's response, set a bean-timeout substatus or set registration status 52. Any other action
 * only updates the last action.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAction;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class ClientActionCommand extends TestStateProcessCommand
{
   private static final long serialVersionUID = 8428143892019309272L;

   public ClientActionCommand(ClientAction clientAction, DataBundleIF dataBundle, TestStateProcess process)
   {
      super(clientAction, dataBundle, process);
   }

   @Override
   protected void commandSpecificExecute()
   {
      ClientAction ca = (ClientAction) getInstruction();
      String action = ca.getAction();
      // Recorded before any branch, so every action, matched or not, becomes the last action.
      getTestStateProcess().setLastAction(action, ca.getTimestamp());

      LogData startLogData = getTestStateProcess().getStartLogEvent();
      // Each pair links a start event type to an action text that ends it. For example, a started
      // type 8 event ends on the message button's return text, "Information is Correct" or "Stop
      // the Break", while a type 3 event ends only on "Stop the Break". With no started event,
      // evaluation falls through to the else-if chain.
      if (startLogData != null
         && ((startLogData.getEventType().equals("2") && action
            .equals(ToolbarButton.REVIEW_RETURN_TO_WHERE_I_WAS.getText()))
            || (startLogData.getEventType().equals("8") && action
               .equals(ToolbarButton.MSG_BUTTON_RETURN_TO_WHERE_I_WAS.getText()))
            || (startLogData.getEventType().equals("5") && action
               .equals(ToolbarButton.DIRECTION_RETURN_TO_WHERE_I_WAS.getText()))
            || (startLogData.getEventType().equals("4") && action
               .equals("Stop the Unscheduled Break"))
            || (startLogData.getEventType().equals("8") && action.equals("Information is Correct")) || (startLogData
            .getEventType().equals("8") && action.equals("Stop the Break"))
            || (startLogData.getEventType().equals("3") && action.equals("Stop the Break"))))
      {
         // If the event that was started closes, we need to record it.
         getTestStateProcess().logEndEvent(true, getInstruction());
      }
      else if (action.equals(ToolbarButton.MSG_BUTTON_DONT_RECORD_ANSWER.getText()))
      {
         // The branches exclude each other, so an action that closed a started event never reaches
         // this or the later checks.
         getTestStateProcess().getTestState().getCurrentItem().setResponse(null);
      }
      else if (action.equals("Quit Test - Microphone Check Failed"))
      {
         getTestStateProcess().getCandidateManager().setSubstatusOnBeanTimeout("Microphone Check Failed");
      }
      else if (action.equals("Session Seat Time Expired"))
      {
         getTestStateProcess().getCandidateManager().getRegistrationProcess()
            .setStatus(52, "Session Seat Time Expired");
      }
   }

}
