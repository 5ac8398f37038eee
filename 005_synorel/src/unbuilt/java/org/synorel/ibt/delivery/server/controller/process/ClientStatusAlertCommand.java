/*
 * Forwards a client status alert to the candidate manager's alert process. For a wrong-candidate
 * or test-quit-by-admin alert, it first clears the ISER interrupted event flag.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStatusAlert;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class ClientStatusAlertCommand extends TestStateProcessCommand
{
   private static final long serialVersionUID = -4576115154779649629L;

   public ClientStatusAlertCommand(ClientStatusAlert clientStatusAlert, DataBundleIF dataBundle,
      TestStateProcess process)
   {
      super(clientStatusAlert, dataBundle, process);
   }

   @Override
   protected void commandSpecificExecute()
   {
      ClientStatusAlert csa = (ClientStatusAlert) getInstruction();

      // Turn off the ISER interrupted event for wrong candidate and admin quit alerts
      if (csa.getStatusAlert().equals(StatusAlert.WRONG_CANDIDATE)
         || csa.getStatusAlert().equals(StatusAlert.TEST_QUIT_BY_ADMIN))
      {
         // Cleared before processStatusAlert runs, so the flag is already off while the alert
         // process handles these two alerts.
         getTestStateProcess().getCandidateManager().setSendISERInterruptedEvent(false);
      }
      getTestStateProcess().getCandidateManager().getAlertProcess().processStatusAlert(csa);
   }

}
