package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AOController;
import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayCandidateInfoDialog;

/**
 * Command responsible for handling a DISPLAY_CANDIDATE_INFORMATION_DIALOG instruction.  This displays
 * a candidate info dialog.  While this dialog is displayed, AOs are blocked.
 */
public class DisplayCandidateInfoDialogCommand extends ClientCommand {

    /**
     * Basic constructor
     * @param instruction A DisplayCandidateInfoDialog instruction
     */
    public DisplayCandidateInfoDialogCommand(DisplayCandidateInfoDialog instruction) {
        super(instruction);
    }

    /**
     * Doesn't use the standard final move
     */
    @Override
    protected void doFinalMove() {
        // don't use the standard final move, because here we are not moving to a new item
    }

    /**
     * Displays the candidate info dialog with the proper contents
     * @throws Exception Any unexpected exception
     */
    protected void commandSpecificExecute() throws Exception {
        // block AO
        AOController.BlockAOReason raoWhileCandInfoDisplayed = AOController.NO_AO_WHILE_CAND_INFO_DIPLAYED;
        // The AO block is set before the dialog is shown and is not lifted in this command.
        AppCentral.getAOController().blockAO(raoWhileCandInfoDisplayed);
        
        // Token values are cast to String, so a token of any other type throws ClassCastException.
        String currentTestName = (String) AppCentral.getTestState().getItemTokenValue("current_test_name");
        String examineeName = (String) AppCentral.getTestState().getItemTokenValue("examinee_name");
        String examineeId = (String) AppCentral.getTestState().getItemTokenValue("examinee_id");
        Object examineePhoto = AppCentral.getTestState().getItemTokenValue("examinee_photo");
        
        Object displayExamineePhoto = AppCentral.getTestState().getItemTokenValue("display_examinee_photo");
        
        // The photo is hidden only when the token is explicitly Boolean false. A missing, null or
        // non-Boolean value shows the photo.
        if (displayExamineePhoto != null && displayExamineePhoto instanceof Boolean && !((Boolean)displayExamineePhoto).booleanValue()) {
            
            AppCentral.getPopupView().getContainer().displayCandidateInfoDialog(currentTestName,examineeName, examineeId, examineePhoto, false);
        } else {
            
            AppCentral.getPopupView().getContainer().displayCandidateInfoDialog(currentTestName,examineeName, examineeId, examineePhoto, true);
            
        }
        
    }
}
