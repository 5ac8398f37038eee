/*
 * Turns off transfer in the calculator window controller of the item view's container;
 * CalcTransferEnableCommand turns it back on.
 */
package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.AppCentral;

public class CalcTransferDisableCommand extends ViewEventCommand {

    @Override
    protected void commandSpecificExecute() throws Exception {
        AppCentral.getItemView().getContainer().getCalcWindowController().setTranfserEnabled(false);
    }

}
