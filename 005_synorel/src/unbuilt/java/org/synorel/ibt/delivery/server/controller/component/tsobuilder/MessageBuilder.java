/*
 * Builds the client instruction set that shows one message component, driven by message settings
 * cached under the package id, the candidate manager's message level id and the message id.
 * createMessageInstruction returns null when no cached message exists or its delivery type is 19.
 * Otherwise it gathers up to four things: timer instructions when the message has a time limit, a
 * time token override for floating messages, and the DisplayMessage with its component id and
 * buttons. When there is both a time limit and at least one button, it also adds cancel-timer
 * button instructions and makes the timeout disable every toolbar button. The component data and
 * candidate manager are read back through base-class getters, so initialize must run first.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMessage;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ItemTokenOverride;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.MessageData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.MessageInstruction;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

/**
 * Class that contains methods to build the instructions for the Message
 * component.
 */
public class MessageBuilder extends LeafCompBuilderBase {
    private static final long serialVersionUID = -647335702320385534L;

    /**
     * Constructor
     */
    public MessageBuilder() {
    }

    /**
     * Initialize the component builder.
     * 
     * @param compif Component interface
     * @param cmgd Candidate manager data
     * @param cdb Component data base
     */
    @Override
    public void initialize(final CompIF compif, final CandidateManagerProcessIF cmgd, final CompDataBase cdb) {
        // All three arguments go to the base class; this builder keeps no state of its own.
        super.compInitialization(compif, cmgd, cdb);
    }

    /**
     * Creates the message instruction.
     * 
     * @return instruction to start the Message
     */
    public MessageInstruction createMessageInstruction() {
        // With null UI data the later setUIData call is skipped, so the DisplayMessage keeps
        // whatever UI data it is built with.
        return createMessageInstruction(null);
    }

    /**
     * Creates the message instruction.
     *
     * @param uidata
     *            for message component
     * @return MessageInstruction
     */
    public MessageInstruction createMessageInstruction(final UIData uidata) {
        // The cast fails with ClassCastException if the component data is not MessageData.
        final MessageData md = (MessageData) super.getCompData();
        final CandidateManagerProcessIF cmgd = super.getCandidateManager();
        final MessageCacheData msgCache = getCandidateManager().getCacheAccess().getMessage(md.getPkgId(),
                cmgd.getComponentOverride().getMessageLevelId(), md.getMsgId());
        // delivery type 19 is not displayed
        if (msgCache == null || msgCache.getMsgDeliveryType() == 19) {
            // Callers must handle a null result, since no instruction is built for a missing or
            // type-19 message.
            return null;
        }

        final MessageInstruction messageInst = new MessageInstruction();
        // tname stays null without a time limit, but it is read again only under the same
        // time-limit check, so the cancel instruction always gets a real name.
        String tname = null;
        if (msgCache.getTimeLimit() > 0) {

            // Message timer
            tname = this.getProcessData().getTimerId() + " - Message Timer";
            // The timer name joins the process timer id with a fixed suffix. For example, id "T1"
            // gives "T1 - Message Timer", which the cancel instruction later targets.
            final ClientInstruction[] tinst = buildTimerInstruction(msgCache.getTimeLimit(), tname, 5);

            for (final ClientInstruction inst : tinst) {
                messageInst.addInstruction(inst);
            }

        }

        if (md.getFloatTime() > 0) {
            // if this is a floating message then display the time override
            final ItemTokenOverride itemInst = new ItemTokenOverride("time_placeholder",
                    String.valueOf(md.getFloatTime()));
            messageInst.addInstruction(itemInst);
        }

        final DisplayMessage msgInst = new DisplayMessage(msgCache.getMessageData(), md.getCompIndex());

        if (uidata != null) {
            msgInst.setUIData(uidata);
        }

        // The list holds the cached component id first, then each button in cached order, so two
        // buttons give three entries.
        final ArrayList list = new ArrayList();
        list.add(msgCache.getCompId());
        // The double cast views the raw list as typed without checking, so a non-ButtonAttributes
        // element fails here.
        for (final ButtonAttributes butt : (List<ButtonAttributes>) (List) msgCache.getMsgButton()) {
            list.add(butt);
        }

        messageInst.addInstruction(msgInst, list);

        if (msgCache.getTimeLimit() > 0 && msgCache.getMsgButton().size() > 0) {
            // this is only if there are buttons
            final ClientInstruction[] tinst = buildCancelTimerInstruction(tname);

            for (final ClientInstruction inst : tinst) {
                // Cancel instructions are placed through addButtonInstructionFirst, one per loop
                // pass, in array order.
                messageInst.addButtonInstructionFirst(inst);
            }

            final ClientInstruction[] timerInst = messageInst.getTimerInst().getClientTimer().getTimeoutInstructions();
            if (timerInst != null) {
                final ArrayList<Object> timerInstruction = new ArrayList<Object>();
                // Create the Disable button instruction
                final ButtonAttributes[] messageButtons = messageInst.getDisplayMessage().getMessageData()
                        .getMessageButtons();
                final UIData uiData = new UIData();
                // Each button is rebuilt from its toolbar id and four icons as visible but
                // disabled, so the timeout greys the buttons instead of hiding them.
                for (final ButtonAttributes buttonAtrn : messageButtons) {
                    final ButtonAttributes button = new ButtonAttributes(buttonAtrn.getToolbarButtonID());
                    button.setVisible(true);
                    button.setEnabled(false);
                    button.setIconID(buttonAtrn.getIconID());
                    button.setIconIDGray(buttonAtrn.getIconIDGray());
                    button.setIconIDOver(buttonAtrn.getIconIDOver());
                    button.setIconIDPressed(buttonAtrn.getIconIDPressed());
                    uiData.addToolbarButton(button);

                }
                timerInstruction.add(new UIInstruction(uiData));
                // End of disable button instruction

                // Add to the list
                timerInstruction.addAll(Arrays.asList(timerInst));
                final ClientInstruction[] timeoutInst = new ClientInstruction[timerInstruction.size()];
                timerInstruction.toArray(timeoutInst);
                messageInst.getTimerInst().getClientTimer().setTimeoutInstructions(timeoutInst);
            }

        }
        return messageInst;
    }
}
