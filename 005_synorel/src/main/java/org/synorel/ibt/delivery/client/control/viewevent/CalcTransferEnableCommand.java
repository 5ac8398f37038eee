/*
 * Turns transfer back on in the item view container's calculator window controller, undoing
 * CalcTransferDisableCommand.
 */
package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.AppCentral;

public class CalcTransferEnableCommand extends ViewEventCommand {

    @Override
    protected void commandSpecificExecute() throws Exception {
        AppCentral.getItemView().getContainer().getCalcWindowController().setTranfserEnabled(true);
    }

}
