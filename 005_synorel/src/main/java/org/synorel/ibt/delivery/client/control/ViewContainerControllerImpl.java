/*
 * Connects the view container to the client control layer. View events go to ViewEventExecuter,
 * admin-override requests are checked against the configured password and resolved to the current
 * item's AO options, and candidate responses are written into the test state held by AppCentral.
 * Both getAOOptions and fireAOOptionSelected fetch the options again from the AO controller, so an
 * index the UI took from the names list points into the same option array as long as the current
 * item has not changed in between. Executing an option happens inside a transition that is always
 * ended in a finally block.
 */
package org.synorel.ibt.delivery.client.control;

import org.synorel.ibt.delivery.client.control.viewevent.ViewEventExecuter;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.RejectCLEPPolicy;
import org.synorel.ibt.delivery.common.state.AdminOverrideGroup;
import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.DesignatedInstitutionResponse;
import org.synorel.ibt.plugin.client.IMESelection;
import org.synorel.ibt.plugin.client.InstitutionResponse;
import org.synorel.ibt.plugin.client.MajorFieldResponse;
import org.synorel.ibt.plugin.client.ToolbarController;
import org.synorel.ibt.plugin.client.ViewContainerController;
import org.synorel.ibt.plugin.client.ViewEvent;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the <code>ViewContainerController</code>.
 */

public class ViewContainerControllerImpl implements ViewContainerController {

    private static final Logger logger = LoggerFactory.getLogger(ViewContainerControllerImpl.class);

    /**
     * Set once in the constructor and used only to pass toolbar controller additions and removals
     * on.
     */
    private ToolbarControllerImpl toolbarController;

    /**
     * Constructor.
     */
    public ViewContainerControllerImpl(ToolbarControllerImpl newToolbarController) {
        toolbarController = newToolbarController;
    }

    @Override
    public void fireViewEvent(ViewEvent viewEvent) throws IllegalArgumentException, ControllerException {
        // Dispatch is done statically by ViewEventExecuter; this controller keeps no per-event
        // state.
        ViewEventExecuter.executeViewEvent(viewEvent);
    }

    @Override
    public boolean isAOAllowed() throws ControllerException {
        return AppCentral.getAOController().isAOAllowed();
    }

    /**
     * Returns null when the password check fails, an empty array when the current item offers no
     * options, and otherwise the option names in the same order as the option array.
     */
    @Override
    public String[] getAOOptions(String userId) throws ControllerException {
        // A missing or incorrect password does not allow AO.
        if (userId == null || !StringHelper.verifyPassword(userId, AppCentral.getProperties().getAdminOverridePassword())) {
            logger.warn("AO is not allowed due to incorrect password.");
            return null;
        }

        AdminOverrideGroup.AOOption[] availableOptions = AppCentral.getAOController()
                .getAOOptionsForCurrentItem();

        if (availableOptions == null || availableOptions.length == 0) {
            logger.warn("AO is not allowed due to null or empty options.");
            return new String[] {};
        } else {
            // Names are copied by position: for options [A, B] the result is {A's name, B's name},
            // and fireAOOptionSelected(1) later selects B.
            String optionNames[] = new String[availableOptions.length];
            for (int i = 0; i < availableOptions.length; i++) {
                optionNames[i] = availableOptions[i].getName();
            }
            return optionNames;
        }
    }

    /**
     * Throws ControllerException when the option lookup returns null or throws
     * IllegalStateException, and when the index is out of range; with 3 options only indices 0, 1
     * and 2 reach executeAdminOverrideOption.
     */
    @Override
    public void fireAOOptionSelected(int selectedAoIndex) throws ControllerException {
        // get the currently available instructions; note this ensures that the
        // indices referenced by the ui are the same as the indices allowed in
        // this method

        AdminOverrideGroup.AOOption[] availableOptions;
        try {
            availableOptions = AppCentral.getAOController().getAOOptionsForCurrentItem();

            if (availableOptions == null) {
                throw new ControllerException("Failed to fireAOOptionSelected because AO is not allowed, item index: " +
                        AppCentral.getTestState().getCurrentItemIndex());
            }
        }
        catch (IllegalStateException e) {
            // The IllegalStateException is kept as the cause, and the current item index is added
            // to the message for diagnosis.
            throw new ControllerException("Failed to fireAOOptionSelected, item index: " +
                    AppCentral.getTestState().getCurrentItemIndex(), e);
        }

        if (selectedAoIndex >= 0 && selectedAoIndex < availableOptions.length) {
            executeAdminOverrideOption(availableOptions[selectedAoIndex]);

        }
        else {
            throw new ControllerException("Failed to fire ao option, selected index out of bounds, ao index: " +
                    selectedAoIndex);
        }
    }

    @Override
    public void shutdown() {
        logger.info("Shutdown initiated by view container");
        // Shuts down directly, without the operator confirmation that AO options containing a
        // Shutdown require.
        AppCentral.shutdown();
    }

    /**
     * Executes the instructions for the given option. Does not execute any
     * instructions if the option has no action.
     * 
     * @param aoOption the AO option to execute.
     */
    private static void executeAdminOverrideOption(AdminOverrideGroup.AOOption aoOption) {
        ClientInstruction[] aoInstructions = aoOption.getAction();
        if (aoInstructions != null) {
            // Any exception from the confirmation, the timer save or the instructions goes to
            // ErrorHandler.fatalError and is not thrown to the caller.
            try {
                boolean containsShutdown = containsShutdown(aoInstructions);

                // Make sure the test operator
                // has confirmed AO-require shutdown events.
                if (containsShutdown) {
                    String message = "Are you sure you want to stop the current testing session?";
                    int userAction = AppCentral.getViewService().getConfirmationDisplay().show(message);
                    // Any result other than 1 from the confirmation display counts as declining,
                    // so the option is dropped before a transition is started.
                    if (userAction != 1) {
                        logger.debug("AO will not end test due to lack of confirmation");
                        return;
                    }
                }

                // startTransitionIfNotInTransition returns false when a transition is already
                // running; the options were read for a state that may since have moved, so nothing
                // is executed.
                if (AppCentral.getTransitionController()
                        .startTransitionIfNotInTransition()) {
                    if (containsShutdown) {
                        logger.info("Forcing save of existing timers since AO contains a shutdown instruction");
                        // Recovery data for every timer is saved with force before the
                        // instructions run, so the save comes before the shutdown they contain.
                        AppCentral.getGlobalTimer().saveRecoveryForAllTimers(true);
                    }

                    try {
                        // Execute the AO options without moving to next item
                        TestStateNavigator.executeInstructionsNoFinalMove(aoInstructions);
                    }
                    finally {
                        // Ending in finally keeps a failing instruction from leaving the
                        // controller in transition; the exception still reaches the outer catch.
                        AppCentral.getTransitionController().endTransition();
                    }
                }
                else {
                    // For some reason we're already in the transition state, so
                    // ignore the AO action
                    logger.debug("AO instructions will not be executed since we are already in transition; the options may no longer be valid.");
                }
            }
            catch (Exception e) {
                ErrorHandler.fatalError("Failed to execute AO instructions " + aoInstructions,
                        e);
            }
        }
    }

    /**
     * Determines if the given list of instructions contains a shutdown
     * instruction.
     */
    private static boolean containsShutdown(ClientInstruction[] instructions) {
        // Linear scan that returns at the first Shutdown; an empty array gives false. The array
        // must not be null, which the caller checks first.
        for (int i_Inst = 0; i_Inst < instructions.length; i_Inst++) {
            if (instructions[i_Inst] instanceof Shutdown) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addToolbarController(ToolbarController newController) {
        toolbarController.addToolbarController(newController);
    }

    @Override
    public void removeToolbarController(ToolbarController oldController) {
        toolbarController.removeToolbarController(oldController);
    }

    /**
     * Each response callback below logs the new value and stores it in the shared test state;
     * toString() is called directly on the argument, so a null response throws
     * NullPointerException.
     */
    @Override
    public void aiResponseChanged(InstitutionResponse response) {
        logger.debug("AI response has changed, setting in test state.  Response = {}",
                response.toString());
        AppCentral.getTestState().setAiResponse(response);
    }

    @Override
    public void diResponseChanged(DesignatedInstitutionResponse response) {
        logger.debug("DI response has changed, setting in test state.  Response = {}",
                response.toString());
        AppCentral.getTestState().setDiResponse(response);
    }

    @Override
    public void imeResponseChanged(IMESelection imeSelection) {
        String displayChars = imeSelection.getDisplayCharSet();
        String writingChars = imeSelection.getWritingCharSet();
        logger.info("IME character selection has changed, setting in test state. "
                + " Display characters = {},Writing characters:{}",
                displayChars, writingChars);
        // The writing character set, not the display set, is stored as both the IME selection and
        // the language selection; the display set is only logged.
        AppCentral.getTestState().setIMESelection(writingChars);
        AppCentral.getTestState().setLanguageSelection(writingChars);
    }

    @Override
    public void majorResponseChanged(MajorFieldResponse response) {
        logger.info("Major response has changed, adding in test state.  Response = {}",
                response.toString());
        // Calls addMajorResponse rather than a setter, unlike the AI and DI callbacks.
        AppCentral.getTestState().addMajorResponse(response);
    }

    @Override
    public void clepPolicyScreenRejected(int clepPolicyScreenId) {
        // The user has declined the CLEP policy screens - send a
        // reject instruction.
        logger.info("Sending instruction rejecting CLEP policy screen #{}.", clepPolicyScreenId);
        // The rejection is handed to the test state synchronizer as a server instruction carrying
        // the screen id; no local navigation happens here.
        RejectCLEPPolicy rejectPolicy = new RejectCLEPPolicy(clepPolicyScreenId);
        AppCentral.getTestStateSynchronizer().addServerInstruction(rejectPolicy);
    }

}
