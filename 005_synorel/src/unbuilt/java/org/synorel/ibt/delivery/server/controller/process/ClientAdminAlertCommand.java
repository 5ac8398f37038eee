/*
 * Passes a client admin alert instruction unchanged to the candidate manager's alert process. It
 * adds no logging or state of its own, so all handling of the alert takes place in
 * processAdminAlert.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAdminAlert;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class ClientAdminAlertCommand extends TestStateProcessCommand
{
   private static final long serialVersionUID = -3697771998609928975L;

   public ClientAdminAlertCommand(ClientAdminAlert clientAdminAlert, DataBundleIF dataBundle, TestStateProcess process)
   {
      super(clientAdminAlert, dataBundle, process);
   }

   @Override
   protected void commandSpecificExecute()
   {
      getTestStateProcess().getCandidateManager().getAlertProcess().processAdminAlert(getInstruction());
   }

}
