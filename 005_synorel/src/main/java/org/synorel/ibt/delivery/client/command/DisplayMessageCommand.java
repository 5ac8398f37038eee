/*
 * Shows a message component in either the popup view or the item view, as the message data
 * chooses. In both cases the message-tools buttons of the chosen toolbar are hidden, and the
 * message's own buttons are added with unset visibility and enabled flags defaulted to true. Only
 * the item-view path also hides the other groups and restores the default item display.
 */
package org.synorel.ibt.delivery.client.command;

import java.util.ArrayList;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.MessageData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMessage;
import org.synorel.ibt.delivery.common.view.ToolbarButton;

public class DisplayMessageCommand extends DisplayCommand {

    /**
     * Field initializers run after super(instruction) returns, so getInstruction() already holds
     * the DisplayMessage here.
     */
    private MessageData messageData = ((DisplayMessage) getInstruction()).getMessageData();

    public DisplayMessageCommand(DisplayMessage instruction) {
        super(instruction);
    }

    @Override
    protected void commandSpecificExecute() throws Exception {

        boolean messageInPopup = messageData.isUsePopup();
        int numberOfButtons;
        ArrayList<ButtonAttributes> buttonList = new ArrayList<ButtonAttributes>();

        hideButtonsInGroup(buttonList, (messageInPopup ? AppCentral.getPopupView().getToolbar() : AppCentral.getItemView().getToolbar()), ToolbarButton.GROUP_MESSAGE_TOOLS);

        ButtonAttributes[] buttons = messageData.getMessageButtons();
        numberOfButtons = buttons.length;

        for (int i = 0; i < numberOfButtons; i++) {
            ButtonAttributes currentButton = buttons[i];
            // A null flag means unset. An explicit false from the message data is kept as it is.
            if (currentButton.isVisible() == null) {
                currentButton.setVisible(true);
            }
            if (currentButton.isEnabled() == null) {
                currentButton.setEnabled(true);
            }
            buttonList.add(currentButton);
        }


        if (messageInPopup) {
            // The popup container is made visible only after its toolbar and content have been
            // set.
            updatePopupToolbar(buttonList);
            AppCentral.getPopupView().getItemDisplay().showItem(messageData.getComponentId(), null, null, false, -1);
            AppCentral.getPopupView().getContainer().setVisible(true);
        }
        else {
            hideAllGroupsExcept(buttonList, ToolbarButton.GROUP_MESSAGE_TOOLS);

            // With no message buttons, the message-tools group itself is hidden as well.
            if (numberOfButtons <= 0) {
                ButtonAttributes msgToolGroup = new ButtonAttributes(ToolbarButton.GROUP_MESSAGE_TOOLS);
                msgToolGroup.setVisible(false);
                buttonList.add(msgToolGroup);
            }
            updateItemToolbar(buttonList);

            AppCentral.getItemView().getContainer().restoreDefaultItemDisplayView(); // in case previous message was in popup
            AppCentral.getItemView().getItemDisplay().showItem(messageData.getComponentId(), null, null, false, -1);
        }

    }
}
