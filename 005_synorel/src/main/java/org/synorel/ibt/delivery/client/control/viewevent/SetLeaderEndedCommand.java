/*
 * Handles the end of a set leader by reading the test state's current instruction and, when it is
 * a DisplaySetLeader, either auto-dismisses it by moving to the next item inside a transition or
 * resets its toolbar buttons to visible and enabled. A current instruction of any other type
 * throws outside load-test mode and is silently ignored in load-test mode.
 */
package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.control.ClientProperties;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.client.view.ToolbarUtilities;
import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplaySetLeader;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ViewEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetLeaderEndedCommand extends ViewEventCommand
{
    private static final Logger logger = LoggerFactory.getLogger(SetLeaderEndedCommand.class);

    @Override
    protected void commandSpecificExecute() throws Exception
    {
        // The event is matched against the instruction at the current index of the current item,
        // which is assumed to be the set leader being displayed.
        ClientInstruction clientInstruction = AppCentral.getTestState()
                .getCurrentItem()
                .getInstruction(AppCentral.getTestState()
                        .getCurrentInstructionIndex());
        if (!(clientInstruction instanceof DisplaySetLeader))
        {
            // In load-test mode the mismatch is tolerated and the command returns without touching
            // the toolbar or the transition.
            if (!ClientProperties.isLoadTest())
            {
                throw new Exception("Received view event " + ViewEvent.SET_LEADER_ENDED
                        + ", but current instruction is not DisplaySetLeader."
                        + "Cannot determine if set leader is auto dismissable or not");

            }
            return;
        }
        DisplaySetLeader displaySetLeader = (DisplaySetLeader) clientInstruction;

        if (displaySetLeader.isAutoDismiss())
        {
            logger.debug("Auto-dismiss set leader - start transition state");
            // A transition is started only when none is already running, so that navigation
            // happens inside a transition.
            AppCentral.getTransitionController().startTransitionWhenNotInTransition();
            try
            {
                // Reads the current instruction again and compares it with the first read; if the
                // test state has already moved on, advancing again would skip an item.
                if (clientInstruction.equals(AppCentral.getTestState()
                        .getCurrentItem()
                        .getInstruction(AppCentral.getTestState()
                                .getCurrentInstructionIndex())))
                {
                    logger.info("Auto-dismissing set leader, and moving to next item");
                    TestStateNavigator.moveNextAndExecute();
                }
                else
                {
                    logger.debug("Auto-dismiss set leader ignored - test state pointer already moved");
                }
            }
            finally
            {
                logger.debug("Auto-dismiss set leader - setting end transition state");
                // This runs in finally, so the transition is closed even when moving to the next
                // item throws; the exception still reaches the caller.
                AppCentral.getTransitionController().endTransition();
            }
        }
        else
        {
            ButtonAttributes[] setLeaderButtons = displaySetLeader.getSetLeaderButtons();
            // A null or empty button array leaves the toolbar as it is.
            if (setLeaderButtons != null && setLeaderButtons.length > 0)
            {
                // Builds new ButtonAttributes objects instead of changing the instruction's own
                // array, copying only each button ID and forcing visible and enabled to true.
                ButtonAttributes[] newButtonArray = new ButtonAttributes[setLeaderButtons.length];
                for (int i = 0; i < setLeaderButtons.length; i++)
                {
                    ToolbarButton currentButtonID = setLeaderButtons[i].getToolbarButtonID();
                    // The button's current visible and enabled state is logged before the reset,
                    // for diagnosis only.
                    Object[] logInfo =
                    {
                            setLeaderButtons[i].getToolbarButtonID().getId(),
                            AppCentral.getItemView()
                                    .getToolbar()
                                    .isVisible(currentButtonID),
                            AppCentral.getItemView()
                                    .getToolbar()
                                    .isEnabled(currentButtonID)
                    };
                    logger.debug("Current status of set leader button {}; visible = {}; enabled = {}", logInfo);


                    logger.debug("Resetting set leader button {} to be visible and enabled",
                            Integer.valueOf(currentButtonID.getId()));
                    newButtonArray[i] = new ButtonAttributes(setLeaderButtons[i].getToolbarButtonID());
                    newButtonArray[i].setVisible(true);
                    newButtonArray[i].setEnabled(true);

                }
                // All reset buttons are applied in a single toolbar update after the loop.
                ToolbarUtilities.updateItemToolbar(newButtonArray);
            }
        }
    }
}
