/*
 * Wraps a client-failed instruction for the test state process but overrides no method, so its
 * behaviour is whatever TestStateProcessCommand provides.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientFailed;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class ClientFailedCommand extends TestStateProcessCommand
{
   private static final long serialVersionUID = -4707702422699605961L;

   public ClientFailedCommand(ClientFailed clientFailed, DataBundleIF dataBundle, TestStateProcess process)
   {
      super(clientFailed, dataBundle, process);
   }

}
