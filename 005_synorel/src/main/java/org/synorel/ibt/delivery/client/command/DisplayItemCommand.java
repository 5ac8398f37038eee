/*
 * Resets the item toolbar in two passes: first it hides every group but testing tools, then it
 * applies mark buttons and the confirm/next states. After that it sets the score text and the
 * answer-view buttons directly on the toolbar view. It then shows the item with its saved
 * response, state and remaining time, marks it seen, and logs its events under the same transition
 * rules as the other display commands.
 */
package org.synorel.ibt.delivery.client.command;

import java.util.ArrayList;
import java.util.Arrays;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayItem;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ToolbarView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * DisplayItemCommand displays the current item/stimulus and logs its
 * started and ended events.
 *
 */
public class DisplayItemCommand extends DisplayCommand {
	
    private static final Logger logger = LoggerFactory.getLogger(DisplayItemCommand.class);

	public DisplayItemCommand(DisplayItem item) {
		super(item);
	}

	@Override
	protected void commandSpecificExecute () throws Exception {

        ArrayList<ButtonAttributes> buttonList = new ArrayList<ButtonAttributes>();

        Item item = AppCentral.getTestState().getCurrentItem();
        ToolbarView toolbar = AppCentral.getItemView().getToolbar();

        hideAllGroupsExcept(buttonList, ToolbarButton.GROUP_TESTING_TOOLS);

        // The hide list is applied before the confirm, score and answer-view checks read
        // visibility from the toolbar. A fresh list then collects the second pass.
        updateItemToolbar(buttonList);

        buttonList = new ArrayList<ButtonAttributes>();

        ButtonAttributes[] markButtons = ToggleItemMarkedCommand.createMarkToolbarAttributes();
        // createMarkToolbarAttributes may return null, in which case no mark buttons are added.
        if (markButtons != null) {
            buttonList.addAll(Arrays.asList(markButtons));
        }

        /*
        unanswered item with a visible confirm button: disable confirm, enable next
         */
        if (!item.isAnswered() &&
            toolbar.isVisible(ToolbarButton.TOOL_CONFIRM)) {
                ButtonAttributes confirmAttributes = new ButtonAttributes(ToolbarButton.TOOL_CONFIRM);
                confirmAttributes.setEnabled(false);
                buttonList.add(confirmAttributes);

                ButtonAttributes nextAttributes = new ButtonAttributes(ToolbarButton.TOOL_NEXT);
                nextAttributes.setEnabled(true);
                buttonList.add(nextAttributes);
        }

        // The second update runs only when something was collected, so an answered item with no
        // mark buttons skips it.
        if (buttonList.size() > 0) {
                updateItemToolbar(buttonList);
        }

        if (toolbar.isVisible(ToolbarButton.ELEMENT_SCORE)) {
            toolbar.setText(ToolbarButton.ELEMENT_SCORE, "Score: " + item.getScore());
        }


        if (toolbar.isVisible(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER) &&
                toolbar.isVisible(ToolbarButton.TOOL_VIEW_MY_ANSWER)) {
            toolbar.setEnabled(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER, true);
            toolbar.setEnabled(ToolbarButton.TOOL_VIEW_MY_ANSWER, false);
        }

        /*
        call to show item
         */

        AppCentral.getItemView().getItemDisplay().showItem(item.getComponentId(),
                item.getResponse(),
                item.getItemState(),
                false,
                item.getTimeRemaining());
        //mark the item as seen unless this is a review launch
                if (!AppCentral.getProperties().isReviewLaunch()) {
                // Seen status feeds the review screen's not-seen filter, so a review launch leaves
                // it unchanged.
                item.setSeen(true);
        }


        //log item started event
        LogEvent eventInstruction = new LogEvent(19, item.getComponentId());
        // The started event is sent now unless a transition is in progress. In that case the
        // TransitionController sends it when that transition ends.
        if (AppCentral.getTransitionController().isTransitionState()) {
            AppCentral.getTransitionController().addInstToSendOnNextEndTransition(eventInstruction);
            logger.debug("DisplayItemCommand: adding ITEM_STARTED log event to TransitionController list to send on next end transition");
        }
        else {
            AppCentral.getTestStateSynchronizer().addServerInstruction(eventInstruction);
            logger.debug("DisplayItemCommand: posting ITEM_STARTED log event now");
        }

        //log item ended event
        eventInstruction = new LogEvent(20, item.getComponentId());
        // The ended event is always queued to get its timestamp at the next start transition,
        // whatever the current state.
        AppCentral.getTransitionController().addInstToTimestampOnStartTransition(eventInstruction);
        logger.debug("DisplayItemCommand: adding ITEM_ENDED log event to TransitionController list to timestamp on next start transition");
       }
}
