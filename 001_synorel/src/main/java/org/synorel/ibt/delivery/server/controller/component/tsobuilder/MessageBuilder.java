/*
 * Turns a message component into a MessageInstruction for the client. It fetches the cached
 * message by package id, override message level and message id. It then adds optional timer
 * instructions, a time token override, and the display instruction with its component id and
 * buttons. When the message has both a time limit and buttons, it adds cancel-timer steps for the
 * buttons and puts a button-disabling UI step at the front of the timer's timeout instructions.
 * initialize must run before any create call, because every create path reads the component data
 * and candidate manager it stores.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.Arrays;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMessage;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ItemTokenOverride;
import org.synorel.ibt.delivery.common.state.ItemTokenKey;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.MessageData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.MessageInstruction;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

/**
 * The MessageBuilder class extends the LeafCompBuilderBase class.
 * It is the basic builder class for creating message instructions from a Component Message in
 * the AdminPackage metadata.
 *
 */
public class MessageBuilder extends LeafCompBuilderBase {

    private static final long serialVersionUID = -647335702320385534L;

    /**
     * The component data passed here must be a MessageData, since each create path casts
     * getCompData to that type.
     */
    public void initialize(CompIF parent,
            CandidateManagerProcessIF candidateManager, CompDataBase msgData) {
        super.compInitialization(parent, candidateManager, msgData);
    }

    /**
     * Passing null UIData leaves the display instruction without UI data.
     */
    public MessageInstruction createMessageInstruction() {
        return createMessageInstruction(null);
    }

    public MessageInstruction createMessageInstruction(UIData uiData) {

        MessageData messageData = (MessageData) super.getCompData();
        CandidateManagerProcessIF cm = super.getCandidateManager();
        // The cache lookup may return null, which the overload below turns into a null result.
        MessageCacheData msgCacheData = cm.getCacheAccess().getMessage(messageData.getPkgId(), cm.getComponentOverride().getMessageLevelId(), messageData.getMsgId());

        return createMessageInstruction(uiData, msgCacheData);

    }

    public MessageInstruction createMessageInstruction(UIData uiData,
            MessageCacheData msgCacheData) {
        // messages of delivery type 19 produce no instruction
        if (msgCacheData != null && msgCacheData.getMsgDeliveryType() != MessageCacheData.MSG_DELIVERY_SUPPRESS) {

            MessageInstruction msgInst = new MessageInstruction();
            String timerId = null;

            // Only a positive time limit creates a timer. Otherwise timerId stays null and no
            // timer or cancel instructions are built.
            if (msgCacheData.getTimeLimit() > 0) {
                // The timer id is derived from the process unique id, for example "P1" gives "P1 -
                // Message Timer". The cancel step below reuses the same id.
                timerId = getProcessData().getUniqueId() + " - Message Timer";

                ArrayList<ClientInstruction> instList = buildTimerInstruction(msgCacheData.getTimeLimit(), timerId, 5);
                for (ClientInstruction inst : instList) {
                    msgInst.addInstruction(inst);
                }
            }

            MessageData messageData = (MessageData) super.getCompData();
            // A positive float time becomes the text for the "time_placeholder" token, so 30 is
            // sent as "30".
            if (messageData.getFloatTime() > 0) {
                ItemTokenOverride tokenInst = new ItemTokenOverride(new ItemTokenKey("time_placeholder"), String.valueOf(messageData.getFloatTime()));
                msgInst.addInstruction(tokenInst);
            }

            DisplayMessage displayInst = null;
            displayInst = new DisplayMessage(msgCacheData.getMessageData(), messageData.getCompIndex());
            if (uiData != null) {
                displayInst.setUIData(uiData);
            }

            // The component id comes first in this list, followed by every button from the cache
            // entry, and the list is handed over with the display instruction.
            ArrayList<Object> cacheCompList = new ArrayList<Object>();
            cacheCompList.add(msgCacheData.getCompId());
            for (ButtonAttributes button : msgCacheData.getMsgButton()) {
                cacheCompList.add(button);
            }
            msgInst.addInstruction(displayInst, cacheCompList);

            // Repeating the time-limit test guarantees timerId is non-null here, and without
            // buttons there is nothing to attach a cancel step to.
            if (msgCacheData.getTimeLimit() > 0 && msgCacheData.getMsgButton().size() > 0) {

                ArrayList<ClientInstruction> instList = buildCancelTimerInstruction(timerId);
                for (ClientInstruction inst : instList) {
                    // Each cancel instruction is registered through addButtonInstructionFirst, in
                    // the order buildCancelTimerInstruction returns them.
                    msgInst.addButtonInstructionFirst(inst);
                }

                //Update timeout function to update button UI, disable all buttons
                ClientInstruction[] timeoutInst = msgInst.getTimerInst().getClientTimer().getTimeoutInstructions();
                // When the timer has no timeout instructions, the timeout list is left unchanged.
                if (timeoutInst != null) {

                    ArrayList<ClientInstruction> timeoutList = new ArrayList<ClientInstruction>();

                    ButtonAttributes[] buttonList = msgInst.getDisplayMessage().getMessageData().getMessageButtons();

                    UIData data = new UIData();
                    for (ButtonAttributes button : buttonList) {
                        // New button objects keep the toolbar id and all four icon ids but are
                        // forced visible and disabled, so the message's own buttons are not
                        // modified.
                        ButtonAttributes copyButton = new ButtonAttributes(button.getToolbarButtonID());
                        copyButton.setVisible(true);
                        copyButton.setEnabled(false);
                        copyButton.setIconID(button.getIconID());
                        copyButton.setIconIDGray(button.getIconIDGray());
                        copyButton.setIconIDOver(button.getIconIDOver());
                        copyButton.setIconIDPressed(button.getIconIDPressed());
                        data.addToolbarButton(copyButton);
                    }

                    // The UI step goes first, so existing timeout instructions [A, B] become [UI,
                    // A, B] and the buttons are disabled before the others run.
                    timeoutList.add(new UIInstruction(data));

                    timeoutList.addAll(Arrays.asList(timeoutInst));

                    // The array is sized exactly to the merged list before toArray fills it.
                    timeoutInst = new ClientInstruction[timeoutList.size()];
                    timeoutList.toArray(timeoutInst);
                    msgInst.getTimerInst().getClientTimer().setTimeoutInstructions(timeoutInst);
                }
            }

            return msgInst;
        }
        // Null means either no cache entry was found or the message is suppressed.
        return null;

    }

}
