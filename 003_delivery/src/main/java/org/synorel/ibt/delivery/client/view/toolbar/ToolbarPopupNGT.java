/*
 * Builds a popup toolbar whose transparent, centred panel holds one text-only button for each of a
 * fixed list of ToolbarButton ids. Each button's action is also registered as a menu item through
 * the inherited helpers. The constructor builds the panel before any addButton call, because
 * addButton adds to it. getButtonsInGroup returns the same id list whatever element is passed in,
 * and setButtonsInGroupVisible walks that list to show or hide each action. shutdown runs the
 * superclass shutdown first and then empties and drops the panel.
 */
package org.synorel.ibt.delivery.client.view.toolbar;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.synorel.ibt.delivery.common.view.AdvancedAction;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.DataServices;
import org.synorel.ibt.plugin.client.ToolbarController;
import org.synorel.ibt.plugin.client.ToolbarElement;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewException;

/**
 * The button set is fixed at construction; nothing here adds or removes buttons later.
 */
public final class ToolbarPopupNGT extends ToolbarHelper {

    /**
     * The main panel holding all the popup buttons.
     */
    private JPanel panel; 

    /**
     * Returns null once shutdown has run, so callers must not rely on a panel after that point.
     */
    @Override
    JPanel getPanel() {
        return this.panel;
    }

    /**
     * The ToolbarPopupNGT constructor .
     * 
     * @throws ToolbarException
     */
    public ToolbarPopupNGT(ToolbarController controller,
            UtilityServices utilityServices, DataServices dataServices,
            Font baseFont, Font boldFont, Font titleFont, Font narratorFont,
            Font captionFont, Color baseColor, Color backgroundColor,
            Color buttonBorderColor, Color highlightColor)
            throws ToolbarException {

        super(controller, utilityServices, dataServices, baseFont, boldFont,
                titleFont, narratorFont, captionFont, baseColor,
                backgroundColor, buttonBorderColor, highlightColor);

        // FlowLayout keeps the buttons in the order they were added and wraps them onto new rows
        // when the panel is too narrow; a non-opaque panel lets the parent's background show
        // around the buttons.
        this.panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        this.panel.setOpaque(false);

        // add buttons
        addButton(ToolbarButton.BTN_ID_BAD);

        // Call order fixes the on-screen order. This list must stay in step with
        // getButtonsInGroup, or group visibility changes will miss a button or name an id that has
        // no button.
        addButton(ToolbarButton.BTN_ID_RET_TO_DIR);

        addButton(ToolbarButton.BTN_ID_PROCEED);

        addButton(ToolbarButton.BTN_ID_RET_TO_WHERE);

        addButton(ToolbarButton.BTN_ID_REVIEW);

        addButton(ToolbarButton.BTN_ID_EXIT_SEC);

        addButton(ToolbarButton.BTN_ID_QUIT_TST);

        addButton(ToolbarButton.BTN_ID_RET_TO_QUEST);

        addButton(ToolbarButton.BTN_ID_NEXT_QUEST);

        addButton(ToolbarButton.BTN_ID_PROCEED_NO_PAUSE);

        addButton(ToolbarButton.BTN_ID_YES_BRK);

        addButton(ToolbarButton.BTN_ID_NO_CONTINUE);

        addButton(ToolbarButton.BTN_ID_INFO_CORRECT);

        addButton(ToolbarButton.BTN_ID_SAVE);

        addButton(ToolbarButton.BTN_ID_REPLACE);

        addButton(ToolbarButton.BTN_ID_ENTER);

        addButton(ToolbarButton.BTN_ID_REPORT_SCR);

        addButton(ToolbarButton.BTN_ID_CANCEL_SCR);

        addButton(ToolbarButton.BTN_ID_RECORD_ANSW);

        addButton(ToolbarButton.BTN_ID_NOT_RECORD_ANSW);

        addButton(ToolbarButton.BTN_ID_EXT_RET_LATER);

        addButton(ToolbarButton.BTN_ID_EXIT);

        addButton(ToolbarButton.BTN_ID_SKIP_ALL);

        addButton(ToolbarButton.BTN_ID_VIEW);

        addButton(ToolbarButton.BTN_ID_YES);

        addButton(ToolbarButton.BTN_ID_NO);

        addButton(ToolbarButton.BTN_ID_TYPE_ON_COMP);

        addButton(ToolbarButton.BTN_ID_HNDWRT_ANSW);

        addButton(ToolbarButton.BTN_ID_CANCEL_BRK);

        addButton(ToolbarButton.BTN_ID_REMAIN_INROOM);

        addButton(ToolbarButton.BTN_ID_LEAVE_ROOM);

        addButton(ToolbarButton.BTN_ID_END_BRK);

        // The review ids are added exactly like the BTN_ID_ entries and take part in the same
        // group.
        addButton(ToolbarButton.REVIEW_GOTO_QUESTION);

        addButton(ToolbarButton.REVIEW_RETURN_TO_WHERE_I_WAS);

    }

    @Override
    public void shutdown() throws ViewException {

        // The superclass shutdown runs first; the null check turns a second shutdown into a no-op
        // for the panel.
        super.shutdown();

        if (this.panel != null) {
            // Removing all children detaches the buttons. Clearing the field makes getPanel return
            // null from now on.
            this.panel.removeAll();
            this.panel = null;
        }

    }

    /**
     * Create a single button and add it to the main panel.
     * 
     * @param id
     * 
     * @throws ToolbarException
     */
    private void addButton(ToolbarButton id) throws ToolbarException {
        // The label comes from the id's own text, and the null icon leaves the button as text
        // only.
        JButton button = createButton(id, id.getText(), (Icon) null);
        this.panel.add(button);
        // The menu item reuses the button's action, so enabling or hiding that action affects
        // both. createButton must install an AdvancedAction, or this cast throws
        // ClassCastException.
        addMenuItem(id, createMenuItem(id, (AdvancedAction) button.getAction()));
    }

    /**
     * Return an array of ToolbarElementIds containing all the buttons belonging
     * to the popup group.
     * 
     * @param id
     * @return ToolbarElementIds of buttons in the same group
     */
    @Override
    public ToolbarElement[] getButtonsInGroup(ToolbarElement id) {
        // The argument is never read: every call returns the same 34 ids in a newly built array,
        // so callers may change the result without affecting later calls.
        List<ToolbarElement> ids = new ArrayList<ToolbarElement>();
        ids.add(ToolbarButton.BTN_ID_BAD);
        ids.add(ToolbarButton.BTN_ID_RET_TO_DIR);
        ids.add(ToolbarButton.BTN_ID_PROCEED);
        ids.add(ToolbarButton.BTN_ID_RET_TO_WHERE);
        ids.add(ToolbarButton.BTN_ID_REVIEW);
        ids.add(ToolbarButton.BTN_ID_EXIT_SEC);
        ids.add(ToolbarButton.BTN_ID_QUIT_TST);
        ids.add(ToolbarButton.BTN_ID_RET_TO_QUEST);
        ids.add(ToolbarButton.BTN_ID_NEXT_QUEST);
        ids.add(ToolbarButton.BTN_ID_PROCEED_NO_PAUSE);
        ids.add(ToolbarButton.BTN_ID_YES_BRK);
        ids.add(ToolbarButton.BTN_ID_NO_CONTINUE);
        ids.add(ToolbarButton.BTN_ID_INFO_CORRECT);
        ids.add(ToolbarButton.BTN_ID_SAVE);
        ids.add(ToolbarButton.BTN_ID_REPLACE);
        ids.add(ToolbarButton.BTN_ID_ENTER);
        ids.add(ToolbarButton.BTN_ID_REPORT_SCR);
        ids.add(ToolbarButton.BTN_ID_CANCEL_SCR);
        ids.add(ToolbarButton.BTN_ID_RECORD_ANSW);
        ids.add(ToolbarButton.BTN_ID_NOT_RECORD_ANSW);
        ids.add(ToolbarButton.BTN_ID_EXT_RET_LATER);
        ids.add(ToolbarButton.BTN_ID_EXIT);
        ids.add(ToolbarButton.BTN_ID_SKIP_ALL);
        ids.add(ToolbarButton.BTN_ID_VIEW);
        ids.add(ToolbarButton.BTN_ID_YES);
        ids.add(ToolbarButton.BTN_ID_NO);
        ids.add(ToolbarButton.BTN_ID_TYPE_ON_COMP);
        ids.add(ToolbarButton.BTN_ID_HNDWRT_ANSW);
        ids.add(ToolbarButton.BTN_ID_CANCEL_BRK);
        ids.add(ToolbarButton.BTN_ID_REMAIN_INROOM);
        ids.add(ToolbarButton.BTN_ID_LEAVE_ROOM);
        ids.add(ToolbarButton.BTN_ID_END_BRK);
        ids.add(ToolbarButton.REVIEW_GOTO_QUESTION);
        ids.add(ToolbarButton.REVIEW_RETURN_TO_WHERE_I_WAS);
        return ids.toArray(new ToolbarElement[ids.size()]);
    }

    /**
     * Set all the buttons in the same group visible/invisible.
     * 
     * @param id
     *            the popup group id
     * @param visible
     *            set the buttons visible if true; invisible otherwise
     */
    @Override
    public void setButtonsInGroupVisible(ToolbarElement id, boolean visible) {
        // Ids with no matching button are skipped instead of failing. getAction runs twice per
        // id, so it should have no side effects.
        ToolbarElement[] ids = getButtonsInGroup(id);

        // Visibility is set on each id's action rather than on the button component, so the
        // matching menu item follows as well.
        for (int i = 0; i < ids.length; ++i) {
            if (getAction(ids[i]) != null) {
                getAction(ids[i]).setVisible(visible);
            }
        }
    }

    @Override
    public void setIcon(ToolbarElement id, String[] icons)
            throws ToolbarException {
        // Icon work is passed to ToolbarNGT.applyIcons, together with this toolbar's data services
        // and the component found for the id.
        ToolbarNGT.applyIcons(getDataServices(), findComponent(id),
                icons, id);
    }
    
}
