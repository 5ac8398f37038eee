package org.synorel.ibt.delivery.client.command;

import java.util.ArrayList;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.ClientEvent;
import org.synorel.ibt.delivery.common.componentdata.DirectionData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CheckClientEvent;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayDir;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ItemDisplayView;

  public class DisplayDirCommand extends DisplayCommand {
    /**
     * Field initializers run after the super constructor, so the instruction passed to super is
     * already set when this cast reads it.
     */
    private final DirectionData directionData = ((DisplayDir) getInstruction()).getDirectionData();

    public DisplayDirCommand(DisplayDir displayDirInst) {
        //Command should have all the information that is available in Instruction once the command is created.
        super(displayDirInst);
    }


    @Override
    protected void commandSpecificExecute() throws Exception {

        ItemDisplayView itemDisplay = AppCentral.getItemView().getItemDisplay();


        // Hide and show changes are collected here and applied in one toolbar update.
        ArrayList<ButtonAttributes> buttonAttributeList = new ArrayList<ButtonAttributes>();

            //Hides all direction buttons currently displayed
            hideButtonsInGroup(buttonAttributeList, AppCentral.getItemView().getToolbar(), ToolbarButton.GROUP_DIRECTIONS);

            //Hides all other groups
            hideAllGroupsExcept(buttonAttributeList, ToolbarButton.GROUP_TESTING_TOOLS);

            //retrieve the button from the direction data
            ButtonAttributes tempButton = directionData.getButtonAttributes();
            // With no button in the direction data, the directions group stays hidden and only the
            // other groups are hidden.
            if (tempButton != null) {

                //Sets attributes
                tempButton.setVisible(true);
                tempButton.setEnabled(true);

                //Gets the current button instruction list from Instruction
                ClientInstruction[] existingInsts = directionData.getButtonAttributes().getInstructions();

                //Creates a new list with an additional element at zero
                ClientInstruction[] newInsts = new ClientInstruction[existingInsts.length + 1];
                // The MORE_DIRECTIONS event check becomes the first instruction the button runs,
                // ahead of every instruction it already carried.
                newInsts[0] = new CheckClientEvent(ClientEvent.MORE_DIRECTIONS);

                //We haven't just replaced the first element, we have shifted all elements up by 1
                for (int i = 1; i < newInsts.length; i++) {
                    // Existing instruction i-1 moves to slot i, so for 3 existing instructions the
                    // new array has 4 and keeps their order after the check.
                    newInsts[i] = existingInsts[i - 1];
                }

                //replace the instruction array in Button
                tempButton.replaceInstructions(newInsts);
                buttonAttributeList.add(tempButton);

                //Makes the directions group visible
                ButtonAttributes newButton = new ButtonAttributes(ToolbarButton.GROUP_DIRECTIONS);
                newButton.setVisible(true);
                buttonAttributeList.add(newButton);

            }


        //Applies the button changes to the toolbar
        updateItemToolbar(buttonAttributeList);

        /*
        calls to itemDisplay method
         */
        itemDisplay.showItem(directionData.getComponentId(),
                null,
                null,
                ((DisplayDir) getInstruction()).isDisplayed(),
                -1);


    }
}
