/*
 * Shows the current item's help group. It finds which help screens resolve to a component and
 * orders the help toolbar group to those screens. It then hides other groups and shows the
 * message-tools group, the group's own buttons and one button per available screen. Finally it
 * displays the screen with the lowest display priority and selects that screen's button. Component
 * ids come from getHelpScreenComponentId, so per-item overrides decide both which screens appear
 * and what each button shows. The help group is read from the test state on each execute.
 */
package org.synorel.ibt.delivery.client.command;

import java.util.ArrayList;
import java.util.Arrays;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.control.ErrorHandler;
import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayComponent;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayHelp;
import org.synorel.ibt.delivery.common.state.HelpGroup;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ToolbarElement;

public class DisplayHelpCommand extends DisplayCommand {

    private HelpGroup helpGroup;

    public DisplayHelpCommand(DisplayHelp instruction) {
        super(instruction);
    }

    @Override
    protected void commandSpecificExecute() throws Exception {
        helpGroup = AppCentral.getTestState().getCurrentItem().getHelpGroup();
        if (helpGroup == null) {
            ErrorHandler.fatalError("No valid help group for item " + AppCentral.getTestState().getCurrentItemIndex());
        }

        HelpGroup.HelpScreen[] helpScreens = helpGroup.getHelpScreens();

        ArrayList<ToolbarElement> helpElementList = new ArrayList<ToolbarElement>();
        // Only screens whose resolved component id is non-null get a place in the layout order.
        // The same test filters the screen buttons further down, so the order and the buttons
        // cover the same screens.
        for (int i = 0; i < helpScreens.length; i++) {
            if (getHelpScreenComponentId(helpGroup, i) != null)
                helpElementList.add(helpScreens[i].getButton().getToolbarElement());
        }
        ToolbarElement[] helpElementIds = helpElementList.toArray(new ToolbarElement[helpElementList.size()]);

        /*
         * reset layout order for help group
         */
        AppCentral.getItemView().getToolbar().resetLayoutOrderForGroup(ToolbarButton.GROUP_HELP, helpElementIds);

        ArrayList<ButtonAttributes> buttonList = new ArrayList<ButtonAttributes>();

        // Hiding runs first, so the list holds the hide entries before the visible setting for the
        // message-tools group and the help buttons added after it.
        hideAllGroupsExcept(buttonList, ToolbarButton.GROUP_HELP);

        hideButtonsInGroup(buttonList, AppCentral.getItemView().getToolbar(), ToolbarButton.GROUP_MESSAGE_TOOLS);

        ButtonAttributes msgTools = new ButtonAttributes(ToolbarButton.GROUP_MESSAGE_TOOLS);
        msgTools.setVisible(true);
        buttonList.add(msgTools);

        buttonList.addAll(Arrays.asList(helpGroup.getButtons()));

        int numberOfHelpScreens = helpScreens.length;
        int defaultScreen = -1;
        for (int i = 0; i < numberOfHelpScreens; i++) {
            String componentId = getHelpScreenComponentId(helpGroup, i);
            if (componentId != null) {
                ButtonAttributes helpScreenButton = helpScreens[i].getButton();
                helpScreenButton.setVisible(true);
                helpScreenButton.setEnabled(true);
                // Each screen button gets a DisplayComponent instruction for its resolved id. It
                // carries the inverse of the group's isPlayAudio flag, the same value passed to
                // showItem below.
                helpScreenButton.setInstruction(new DisplayComponent(componentId, (!helpGroup.getAttribute().isPlayAudio())));
                buttonList.add(helpScreenButton);
                // This picks the lowest display priority among available screens. Ties keep the
                // earlier index, because only a strictly smaller value replaces the choice.
                // Example: available screens 0, 1 and 2 with priorities 5, 3 and 3 select screen
                // 1.
                if (defaultScreen == -1)
                    defaultScreen = i;
                else if (helpScreens[i].getDisplayPriority() < helpScreens[defaultScreen].getDisplayPriority())
                    defaultScreen = i;
            }
        }
        updateItemToolbar(buttonList);

        AppCentral.getItemView()
                .getItemDisplay()
                .showItem(getHelpScreenComponentId(helpGroup, defaultScreen),
                        null,
                        null,
                        (!helpGroup.getAttribute().isPlayAudio()),
                        -1);

        AppCentral.getItemView().getToolbar().setSelected(helpScreens[defaultScreen].getButton().getToolbarButtonID(), true);

    }

    /**
     * Resolves a help screen's component id. An override on the current item whose index matches
     * wins; if several share the index, the first one found wins. Otherwise the group's own screen
     * at that index supplies the id. Example: with overrides holding only index 2, index 2 yields
     * the override id and index 0 yields the group's id.
     */
    public static String getHelpScreenComponentId(HelpGroup helpGroup, int index) {
        Item currentItem = AppCentral.getTestState().getCurrentItem();
        Item.HelpScreenOverride[] overrides = currentItem.getHelpScreenOverrides();

        if (overrides != null) {
            for (int i = 0; i < overrides.length; i++) {
                if (overrides[i].getIndex() == index) {
                    return overrides[i].getComponentId();
                }
            }
        }
        return helpGroup.getHelpScreens()[index].getComponentId();
    }

}
