package org.synorel.ibt.delivery.client.command;

import java.util.ArrayList;
import java.util.List;

import org.synorel.calculator.CalcWindowController;
import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.view.ToolbarUtilities;
import org.synorel.ibt.delivery.client.view.TransitionController;
import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Displayable;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ToolbarElement;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.synorel.ibt.plugin.client.ToolbarView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A command to display something
 */
public abstract class DisplayCommand extends ClientCommand {
    private static final Logger LOG = LoggerFactory.getLogger(DisplayCommand.class);

    /**
     * Basic constructor
     * @param instruction This command's instruction
     */
    public DisplayCommand( Displayable instruction ) {
        super( instruction );
    }

    /**
     * Before any display, instructions timestamped on the last start transition are sent and the
     * calculator is told an item is about to be displayed. A null controller is skipped.
     */
    @Override
    protected void commandSpecificPreExecute() throws Exception {
        super.commandSpecificPreExecute();
        LOG.debug("DisplayCommand: commandSpecificPreExecute");

        // Send instructions timestamped on last start transition in TransitionController list
        TransitionController transitionController = AppCentral.getTransitionController();
        if ( transitionController != null ) {
            LOG.debug("DisplayCommand: sending instructions timestamped on last start transition "
                               + "in TransitionController list");
            transitionController.sendInstsTimestampedOnLastStartTransition();
        }

        CalcWindowController calculatorCntl = AppCentral.getItemView().getContainer().getCalcWindowController();
        if (calculatorCntl != null) {
            calculatorCntl.preDisplayingItem();
        }
    }

    /**
     * Marks the instruction as displayed
     */
    @Override
    protected final void doFinalMove() {
        Displayable di = (Displayable) getInstruction();
        di.setDisplayed( true );
    }

    /**
     * Updates the toolbar with anything in the ui data and the provided list of button attributes
     * @param buttonAttrs  List of button attributes
     * @throws ToolbarException If unable to update toolbar
     */
    protected void updateItemToolbar(List<ButtonAttributes> buttonAttrs) throws ToolbarException {
        LOG.debug("Updating the item toolbar from a display command");
        updateToolbar(true, buttonAttrs);
    }

    /**
     * Updates the toolbar with anything in the ui data and the provided list of button attributes
     * @param buttonAttrs  List of button attributes
     * @throws ToolbarException If unable to update toolbar
     */
    protected void updatePopupToolbar(List<ButtonAttributes> buttonAttrs) throws ToolbarException {
        LOG.debug("Updating the popup toolbar from a display command");
        updateToolbar(false, buttonAttrs);
    }

    /**
     * A null list is treated as empty. When UI data is present it is cloned before the buttons are
     * merged in, so the instruction's own UI data is left unchanged.
     */
    private void updateToolbar(boolean isItemToolbar, List<ButtonAttributes> buttonAttrs) throws ToolbarException {
        if (buttonAttrs == null) {
            buttonAttrs = new ArrayList<ButtonAttributes>();
        }
        ButtonAttributes[] bas = buttonAttrs.toArray( new ButtonAttributes[buttonAttrs.size()] );

        Displayable di = (Displayable) getInstruction();
        if (di.getUIData() != null) {
            // combine the toolbars
            UIData mergedUI = null;
            try {
                mergedUI = (UIData) di.getUIData().clone();
                mergedUI.addAllToolbarButtons(bas);
            } catch (CloneNotSupportedException e) {
                throw new ToolbarException("Failed to clone ui data for toolbar update", e);
            }

            // use the merged ui data to update the toolbar
            if (isItemToolbar) {
                ToolbarUtilities.updateItemToolbar(mergedUI);
            } else {
                // for popup message, only the toolbar buttons are used
                LOG.debug("Ignoring ui data for popup message, processing button attributes only");
                // Popup toolbars take only the button list from the merged data; the rest of the
                // UI data is dropped.
                ToolbarUtilities.updatePopupToolbar(mergedUI.getToolbarButtons());
            }
        } else if ( buttonAttrs.size() > 0 ) {
            // no ui data, but there is button attribute data, so use it instead
            if (isItemToolbar) {
                ToolbarUtilities.updateItemToolbar(bas);
            } else {
                ToolbarUtilities.updatePopupToolbar(bas);
            }
        }
    }

    /**
     * Fills the list of button attributes so that all toolbar groups are hidden except
     * for the group matching the passed in exception.
     * 
     * @param buttonAttrs A list to add the button attributes to
     * @param exception Leave this id visible
     */
    protected void hideAllGroupsExcept(List<ButtonAttributes> buttonAttrs, ToolbarButton exception) {
        // help group
        ButtonAttributes ba = new ButtonAttributes(ToolbarButton.GROUP_HELP);
        ba.setVisible(exception.getId() == ToolbarButton.GROUP_HELP.getId());
        buttonAttrs.add(ba);

        // directions group
        ba = new ButtonAttributes(ToolbarButton.GROUP_DIRECTIONS);
        ba.setVisible(exception.getId() == ToolbarButton.GROUP_DIRECTIONS.getId());
        buttonAttrs.add(ba);

        // message group
        ba = new ButtonAttributes(ToolbarButton.GROUP_MESSAGE_TOOLS);
        ba.setVisible(exception.getId() == ToolbarButton.GROUP_MESSAGE_TOOLS.getId());
        buttonAttrs.add(ba);

        // testing group
        ba = new ButtonAttributes(ToolbarButton.GROUP_TESTING_TOOLS);
        ba.setVisible(exception.getId() == ToolbarButton.GROUP_TESTING_TOOLS.getId());
        buttonAttrs.add(ba);
    }

    /**
     * Fills the list of button attributes so that all toolbar groups are hidden except
     * for the groups matching the passed in exceptions.
     * 
     * @param buttonAttrs A list to add the button attributes to
     * @param exceptions Leave these id's visible
     */
    protected void hideAllGroupsExcept(List<ButtonAttributes> buttonAttrs, List<ToolbarButton> exceptions) {
        // help group
        ButtonAttributes ba = new ButtonAttributes(ToolbarButton.GROUP_HELP);
        ba.setVisible(exceptions.contains(ToolbarButton.GROUP_HELP));
        buttonAttrs.add(ba);

        // directions group
        ba = new ButtonAttributes(ToolbarButton.GROUP_DIRECTIONS);
        ba.setVisible(exceptions.contains(ToolbarButton.GROUP_DIRECTIONS));
        buttonAttrs.add(ba);

        // message group
        ba = new ButtonAttributes(ToolbarButton.GROUP_MESSAGE_TOOLS);
        ba.setVisible(exceptions.contains(ToolbarButton.GROUP_MESSAGE_TOOLS));
        buttonAttrs.add(ba);

        // testing group
        ba = new ButtonAttributes(ToolbarButton.GROUP_TESTING_TOOLS);
        ba.setVisible(exceptions.contains(ToolbarButton.GROUP_TESTING_TOOLS));
        buttonAttrs.add(ba);
    }

    /**
     * Hides all of the groups in the toolbar
     * @param isItemToolbar Is the item toolbar
     * @throws ToolbarException If something goes wrong hiding the toolbar
     */
    protected void hideAllGroupsImmediate(boolean isItemToolbar) throws ToolbarException {
        List<ButtonAttributes> bas = new ArrayList<ButtonAttributes>();

        // group buttons
        ButtonAttributes ba = new ButtonAttributes(ToolbarButton.GROUP_HELP);
        ba.setVisible(false);
        bas.add(ba);

        ba = new ButtonAttributes(ToolbarButton.GROUP_DIRECTIONS);
        ba.setVisible(false);
        bas.add(ba);

        ba = new ButtonAttributes(ToolbarButton.GROUP_MESSAGE_TOOLS);
        ba.setVisible(false);
        bas.add(ba);

        ba = new ButtonAttributes(ToolbarButton.GROUP_TESTING_TOOLS);
        ba.setVisible(false);
        bas.add(ba);

        updateToolbar(isItemToolbar, bas);
    }

    /**
     * Hides the buttons in the group, leaving the group itself untouched
     * @param buttonAttrs List of button attributes to append to
     * @param toolbar Toolbar
     * @param group Group button
     * @throws ToolbarException If there is a problem with the toolbar
     */
    protected void hideButtonsInGroup(List<ButtonAttributes> buttonAttrs, ToolbarView toolbar,
                    ToolbarButton group) throws ToolbarException {
        // Adds a hidden entry for each button id found in the group; the group entry itself is
        // left as it is.
        ToolbarElement[] buttons = toolbar.getButtonsInGroup(group);

        for (ToolbarElement te : buttons) {
            ButtonAttributes ba = new ButtonAttributes(ToolbarButton.findByID(te.getId()));
            ba.setVisible(false);
            buttonAttrs.add(ba);
        }
    }
}
