/*
 * Shows a GIS component in the item view. It hides the message-tools buttons and every other
 * toolbar group, reveals the one button the GIS data may carry, applies those changes to the item
 * toolbar, then shows the component. The GIS data is read once, in the constructor.
 */
package org.synorel.ibt.delivery.client.command;

import java.util.ArrayList;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.GISData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayGIS;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplayGISCommand extends DisplayCommand {
    private static final Logger logger = LoggerFactory.getLogger(DisplayGISCommand.class);

    private GISData gisData;

    public DisplayGISCommand(DisplayGIS displayGIS) {
        super(displayGIS);
        gisData = displayGIS.getGisData();
    }

    @Override
    protected void commandSpecificExecute() throws Exception {
        ArrayList<ButtonAttributes> buttonList = new ArrayList<ButtonAttributes>();

        hideButtonsInGroup(buttonList, AppCentral.getItemView().getToolbar(), ToolbarButton.GROUP_MESSAGE_TOOLS);

        hideAllGroupsExcept(buttonList, ToolbarButton.GROUP_MESSAGE_TOOLS);

        // The button is optional. When it is null, only the hide changes reach the toolbar.
        ButtonAttributes button = gisData.getButton();
        if(button != null) {
            logger.debug("DisplayGISCommand: Button id on GIS Data is : {} " , button.getToolbarButtonID());
            button.setVisible(true);
            button.setEnabled(true);
            buttonList.add(button);
        }

        updateItemToolbar(buttonList);
        // No response, state or timer is passed here, and -1 fills the time argument.
        AppCentral.getItemView().getItemDisplay().showItem(gisData.getComponentId(), null, null, false, -1);
    }
}
