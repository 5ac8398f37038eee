package org.synorel.ibt.delivery.client.command;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplaySetLeader;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the action for the display set leader instruction.  Sets the buttons attached to the 
 * instruction, and displays the set leader of the current item.  
 *
 */
public class DisplaySetLeaderCommand extends DisplayCommand {
    
    private static final Logger logger = LoggerFactory.getLogger(DisplaySetLeaderCommand.class);
    
    public DisplaySetLeaderCommand(DisplaySetLeader instruction) {
        super(instruction);
    }
    
    @Override
    protected void commandSpecificExecute() throws Exception {
        final List<ButtonAttributes> buttonsToSet = new ArrayList<ButtonAttributes>();
        final DisplaySetLeader dslci = (DisplaySetLeader) getInstruction();
        final ButtonAttributes[] customButtons = dslci.getSetLeaderButtons();
        
        // An empty button array means an auto-dismiss leader, handled by the else branch.
        if (customButtons.length > 0) {
            logger.debug("DisplaySetLeaderCommand: found set leader buttons");
            // Hide all buttons in the message tools group first.
            logger.debug("DisplaySetLeaderCommand: hiding all buttons in message group");
            hideButtonsInGroup(buttonsToSet, AppCentral.getItemView().getToolbar(), ToolbarButton.GROUP_MESSAGE_TOOLS);
            // Set the buttons specified by the instruction.
            for (ButtonAttributes buttonAtts : customButtons) {
                logger.debug("DisplaySetLeaderCommand: adjusting settings for button {}",buttonAtts.getToolbarButtonID().getId());
                if (buttonAtts.isVisible() == null) {
                    // The message group buttons were hidden above, so a button without a visible setting
                    // has to be made visible explicitly.
                    logger.debug("DisplaySetLeaderCommand: setting visible for button {} ", buttonAtts.getToolbarButtonID().getId());
                    buttonAtts.setVisible(true);
                    for (ButtonAttributes finalbuttonAtts : buttonsToSet) {
                        // The ids are compared with ==. This matches entries from the hidden
                        // message group so they take the same default as the custom button.
                        if (finalbuttonAtts.getToolbarButtonID().getId() == buttonAtts.getToolbarButtonID().getId()) {
                            finalbuttonAtts.setVisible(true);
                        }
                    }
                }
                if (buttonAtts.isEnabled() == null) {
                    // Likewise, a button without an enabled setting is enabled explicitly.
                    logger.debug("DisplaySetLeaderCommand: setting enabled for button {} ", buttonAtts.getToolbarButtonID().getId());
                    buttonAtts.setEnabled(true);
                    for (ButtonAttributes finalbuttonAtts : buttonsToSet) {
                        if (finalbuttonAtts.getToolbarButtonID().getId() == buttonAtts.getToolbarButtonID().getId()) {
                            finalbuttonAtts.setEnabled(true);
                        }
                    }
                }
                // The custom button is added after the hide entries for the same group, so it
                // comes later in the list passed to the toolbar.
                buttonsToSet.add(buttonAtts);
            }
            // Keep the testing tools visible as well if the instruction asks for it.
            if (dslci.isKeepTestingToolsVisible()) {
                logger.debug("DisplaySetLeaderCommand: Instruction says to keep GROUP_TESTING_TOOLS visible");
                final ArrayList buttonsToLeaveAlone = new ArrayList();
                buttonsToLeaveAlone.add(ToolbarButton.GROUP_MESSAGE_TOOLS);
                buttonsToLeaveAlone.add(ToolbarButton.GROUP_TESTING_TOOLS);
                hideAllGroupsExcept(buttonsToSet, buttonsToLeaveAlone);
            } else{
                logger.debug("DisplaySetLeaderCommand: Hiding all groups other than GROUP_MESSAGE_TOOLS");
                hideAllGroupsExcept(buttonsToSet, ToolbarButton.GROUP_MESSAGE_TOOLS);
            }
            // This branch cannot run, because this block is only entered when the length is
            // greater than 0.
            if (customButtons.length <= 0) {
                ButtonAttributes buttonToHide = new ButtonAttributes(ToolbarButton.GROUP_MESSAGE_TOOLS);
                buttonToHide.setVisible(false);
                buttonsToSet.add(buttonToHide);
            }
        } else { // this is an "auto-dismiss" set leader, where the instruction has no buttons.
            logger.debug("DisplaySetLeaderCommand: no buttons attached to instruction, so this is an auto-dismissed set leader.  Hiding all buttons");
            // With no buttons, every group except testing tools is hidden, so the candidate has
            // nothing to dismiss.
            hideAllGroupsExcept(buttonsToSet, ToolbarButton.GROUP_TESTING_TOOLS);
        }
        // Now update the toolbar with the buttons from the set leader, or the hide/disable buttons, if need be
        logger.debug("DisplaySetLeaderCommand: updating the item toolbar");
        updateItemToolbar(buttonsToSet);
        
        final Item currentItem = AppCentral.getTestState().getCurrentItem();
        logger.debug("DisplaySetLeaderCommand: displaying the set leader");
        // The leader is marked seen only after showItem returns. If the display throws, the leader
        // is not recorded as seen.
        AppCentral.getItemView().getItemDisplay().showItem(currentItem.getSetLeaderId(), null, null, false, -1);
        currentItem.setLeaderSeen(true);
    }
}
