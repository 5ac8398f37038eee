/*
 * Lifts the admin-override block held for the candidate-information-displayed reason once the
 * candidate information dialog is dismissed.
 */
package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.AOController;
import org.synorel.ibt.delivery.client.control.AppCentral;

public class CandidateInfoDialogDismissedCommand extends ViewEventCommand {

    @Override
    protected void commandSpecificExecute() throws Exception {
        AOController.BlockAOReason reason = AOController.NO_AO_WHILE_CAND_INFO_DIPLAYED;
        AppCentral.getAOController().allowAO(reason);
    }
}
