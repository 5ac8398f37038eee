package org.synorel.ibt.delivery.client.view.toolbar;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;

import org.synorel.ibt.delivery.common.view.AdvancedAction;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ToolbarElement;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Group represents a group of elements within the toolbar.
 * <p>As such a group of elements is a JPanel, a tile can be used to represent
 * it and the Group helps handle the visibility of its components.
 * The Group is not offering much than what is present in a Panel but it helps
 * add consistency. For instance, it will help keep a common feeling on how
 * components are added to tiles.
 * <p>A Group delegates the ToolbarElement creation to ToolbarHelper but it
 * creates all necessary "links" between the GUI display and a menu separate
 * from the toolbar (known as the dropdown).
 *
 * @see ToolbarHelper
 */
final class Group extends JPanel {

    /**
     * The Logger for all logging activity within this class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(Group.class);

    /**
     * This is the toolbar helper.
     * It is the initial owner of the group.
     */
    private final ToolbarHelper toolbar;

    /**
     * This is the group button that "represents" the group on the main toolbar.
     * It represents the actual group on the test administration.
     */
    private ToolbarButton group;

    /**
     * A flag indicating if a navigation menu item should be created.
     */
    private boolean createNavigationMenuItem;

    /**
     * To handle the toggle group buttons.
     */
    private ButtonGroup buttonGroup;

    /**
     * Button group to handle menu items in drop-down menu.
     */
    private ButtonGroup menuButtonGroup;

    /**
     * Constructor.
     * @param th the toolbar helper who is the initial owner of this group
     * @param buttonMetaData the button meta data associated with this group
     * @param addNavigationMenuItem flag indicating if a navigation menu item
     *      should be created to match the given <code>group</code>'s metadata.
     * @throws ToolbarException if any error occurs trying to create navigation menu items.
     */
    Group(final ToolbarHelper th, final ToolbarButton buttonMetaData, final boolean addNavigationMenuItem)
    throws ToolbarException {
        toolbar = th;
        // A group needs a title; a null title fails fast here before any state or menu item is
        // created.
        if (buttonMetaData.getText() == null) {
            throw new NullPointerException("Missing the title parameters for Group<init>.");
        }
        this.group = buttonMetaData;
        setName(buttonMetaData.toString());
        setLayout(new GridBagLayout());
        setOpaque(false);
        // Groups start hidden and become visible only through setVisible(true) once a visible
        // child exists.
        setVisible(false);
        // Must be set before any add call, since addNavigationItem and addRadioNavigationItem read
        // it.
        createNavigationMenuItem = addNavigationMenuItem;
        if (addNavigationMenuItem) {
            final AdvancedAction advanceAction = new AdvancedAction();
            advanceAction.putValue(Action.NAME, buttonMetaData.getText());

            // The group's own menu entry uses a plain action that carries only the title.
            th.addMenuItem(buttonMetaData,
                    th.createMenu(buttonMetaData, advanceAction));
        }
    }

    /**
     * Constructor.  Creates a menu item for the given <code>buttonMetaData</code>.
     *
     * @param th the toolbar helper.
     * @param buttonMetaData metadata describing the button.
     * @throws ToolbarException if there is an error creating the menu item.
     * @see #Group(ToolbarHelper, ToolbarButton, boolean)
     */
    Group(final ToolbarHelper th, final ToolbarButton buttonMetaData)
    throws ToolbarException {
        this(th, buttonMetaData, true);
    }

    /**
     * This is useful for processing group visibility regardless
     * of where the buttons are located within the panel.
     * @return ToolbarButton[] the buttons found in a group
     */
    ToolbarButton[] getButtonsInGroup() {
        final Component[] aComponents = this.getComponents();
        final List<ToolbarButton> buttons = new ArrayList<ToolbarButton>();
        for (Component theComponent: aComponents) {
            final String aName = theComponent.getName();
            if (aName != null) {
                // Relies on every named child having a name set from a ToolbarButton, as
                // addComponent does; a name that matches no ID adds whatever findByID returns for
                // it.
                buttons.add(ToolbarButton.findByID(aName));
            }
        }
        return buttons.toArray(new ToolbarButton[buttons.size()]);
    }

    /**
     * Add a component to the group.
     *
     * @param buttonMetaData the button meta data
     * @param theComponent the component to add.
     * @param constraints the constraints used with the component when added to the toolbar.
     */
    private void addComponent(final ToolbarButton buttonMetaData, final JComponent theComponent, final Object constraints) {
        // The component name is the button metadata string, which setVisible(ToolbarElement,
        // boolean) compares with the element ID text.
        theComponent.setName(buttonMetaData.toString());
        theComponent.setVisible(false);
        if (constraints != null) {
            add(theComponent, constraints);
        } else {
            add(theComponent);
        }
    }

    /**
     * Method used to add a new component to the Group Panel.
     * <br>Adding components to a group is to make the GUI designer's life easier.
     * It should help to define the overall look and thereby help making the
     * Toolbar independent from the ToolbarManager and the Toolbar the LookAndFeel is made of.
    @param buttonMetaData the button meta data.
    @param c the JComponent to add
     */
    void add(final ToolbarButton buttonMetaData, final JComponent c) {

       addComponent(buttonMetaData, c, null);

    }

    /**
     * Method used to add a JComponent that is not an ToolbarElement
     * and not a button.
     * <br>This can be used to add a JComboBox or a JLabel from the GUI Designer.
     * <br>For instance, the size button, or the system control button...
     * @param c the JComponent to add
     */
    void addNamedElement(final JComponent c) {

       c.setVisible(false);
       // No name is set here, so getButtonsInGroup() skips it unless the caller named it.
       add(c); // displayed at the end by default
    }

    /**
     * Add a button within the group as a test button.
     *
     * @param buttonMetaData the metadata for the button to add.
     * @throws ToolbarException if any error occurs creating the button.
    */
    void addTestButton(final ToolbarButton buttonMetaData)
    throws ToolbarException {
        addTestButton(buttonMetaData, null);
    }

    /**
     * Add a button within the group as a test button.
     * A test button is drawn with a raised bevel border.
     *
     * @param buttonMetaData The metadata describing the button.
     * @param constraints the constraints used with the button when it is added to the toolbar.
     * @throws ToolbarException if any error occurs creating the button.
    */
    void addTestButton(final ToolbarButton buttonMetaData,
            final Object constraints) throws ToolbarException {
        final JButton testButton =
            toolbar.createButton(buttonMetaData, buttonMetaData.getText(), null);
        testButton.setBorderPainted(true);
        testButton.setContentAreaFilled(true);
        testButton.setOpaque(true);
        testButton.setBorder(new BevelBorder(BevelBorder.RAISED));
        addComponent(buttonMetaData, testButton, constraints);

         // Created after the button so the menu item shares the button's action; the cast in
         // addNavigationItem needs that action to be an AdvancedAction.
         addNavigationItem(buttonMetaData, testButton);
    }

    /**
     * Add a button within the group.
     *
     * @param buttonMetaData the button meta data.
     * @throws ToolbarException if any error occurs creating the button.
    */
    void addButton(final ToolbarButton buttonMetaData)
    throws ToolbarException {
        final JButton buttonElement =
            toolbar.createButton(buttonMetaData, buttonMetaData.getText(), null);
        add(buttonMetaData, buttonElement);

        addNavigationItem(buttonMetaData, buttonElement);
    }

    /**
     * Adds a new toggle button, providing the necessary options.
     *
     * @param buttonMetaData the meta data for the button.
     * @param constraints the constraints used with the button when it is added to the toolbar.
     * @throws ToolbarException if any error occurs creating the button.
    */
    void addToggle(final ToolbarButton buttonMetaData,
            final Object constraints) throws ToolbarException {

        if (buttonGroup == null) {
            buttonGroup = new ButtonGroup();
        }

        final JToggleButton buttonElement =
            toolbar.createToggleButton(buttonMetaData, buttonMetaData.getText(), null);
        // All toggles in one group share a ButtonGroup, so selecting one deselects the others.
        buttonGroup.add(buttonElement);
        addComponent(buttonMetaData, buttonElement, constraints);

        addRadioNavigationItem(buttonMetaData, buttonElement);
    }

    /**
     * Adds a navigation menu item backed by the button's action.
     *
     * @param buttonMetaData the button meta data.
     * @param anAbstractButton  the button whose action backs the menu item
     * @throws ToolbarException if the initial menu item can't be created.
     */
    private void addNavigationItem(final ToolbarButton buttonMetaData,
            final AbstractButton anAbstractButton) throws ToolbarException {
        if (createNavigationMenuItem) {
            final JMenuItem menuItem =
                toolbar.createMenuItem(buttonMetaData, (AdvancedAction) anAbstractButton.getAction());
            toolbar.addSubMenuItem(group, buttonMetaData, menuItem);
        }
    }

    /**
     * Adds a radio navigation menu item backed by the button's action.
     *
     * @param buttonMetaData the button meta data.
     * @param anAbstractButton  the button whose action backs the menu item
     * @throws ToolbarException if the initial menu item can't be created.
     */
    private void addRadioNavigationItem(final ToolbarButton buttonMetaData,
            final AbstractButton anAbstractButton) throws ToolbarException {
        if (createNavigationMenuItem) {
            if (menuButtonGroup == null) {
                menuButtonGroup = new ButtonGroup();
            }
            final JRadioButtonMenuItem menuItem =
                toolbar.createRadioButtonMenuItem(buttonMetaData, (AdvancedAction) anAbstractButton.getAction());
            // The menu radio items get their own ButtonGroup, giving the dropdown the same
            // one-selected rule as the toggles.
            menuButtonGroup.add(menuItem);
            toolbar.addSubMenuItem(group, buttonMetaData, menuItem);
        }
    }

    /**
     * Override the <code>removeAll</code> method so that it will clear the buttons
     * out of the low level button groups.  This allows the same button to be
     * removed and then added to another button group and have the selection state
     * carry over correctly.
     *
     * @see javax.swing.JPanel#removeAll()
     */
    @Override
    public void removeAll() {
        super.removeAll();
        if (buttonGroup != null) {
            // Elements are copied out of ButtonGroup's backing Vector before removal; this
            // empties both groups so buttons can join another group with their
            // selection state intact.
            for (final Object button : Collections.list(buttonGroup.getElements())) {
                buttonGroup.remove((AbstractButton) button);
            }
        }

        if (menuButtonGroup != null) {
            for (final Object menuItem : Collections.list(menuButtonGroup.getElements())) {
                menuButtonGroup.remove((AbstractButton) menuItem);
            }
        }
    }

    /**
     * Set the visibility.  <code>setVisible(true)</code> will only change the display to
     * show the group if there are components within the group that are visible.
     *
     * <p>This looks for visible components in the group in order to determine if
     * it itself should be visible.
     *
     * @param aIsVisible true to indicate the group is visible.
    */
    @Override
    public void setVisible(final boolean aIsVisible) {
        if (aIsVisible) {
            boolean hasVisibleComponent = false;

            // Labels with no icon and blank text are skipped as spacers; any other child counts,
            // and the loop stops at the first visible one.
            for (int i = 0; (i < this.getComponentCount()) && !hasVisibleComponent; i++) {
                Component theComponent = this.getComponents()[i];
                if ((theComponent instanceof JLabel)
                        && (((JLabel) theComponent).getIcon() == null)
                        && ("".equals(((JLabel) theComponent).getText().trim()))) {
                    continue;
                } else {
                    hasVisibleComponent = theComponent.isVisible();
                }
            }
            if (!hasVisibleComponent) {
                // A request to show a group with no visible children is ignored, so the group and
                // its toolbar button stay hidden.
                return;
            }
        }
        super.setVisible(aIsVisible);
        // The group's toolbar button follows the panel's visibility whenever the change goes
        // through.
        if (toolbar.getAction(group) != null) {
            toolbar.getAction(group).setVisible(aIsVisible);
        }
    }

    /**
     * Visibility set against one of the ToolbarElement.
     * <br>This will allow for the desired ToolbarElement to
     * be found in order to set its visibility.
     * <br>If the element is not found, the exception is
     * somewhere in ToolbarManager, Group and Callback they
     * only cause of visibility are on the way to find the element.
     * @param element the ToolbarElement which visibility is to set
     * @param isVisible the flag indicating the visible state
     * @throws ToolbarException if the element's component cannot be found.
     * @see Group#setVisible(boolean)
     */
    void setVisible(final ToolbarElement element, final boolean isVisible) throws ToolbarException {
        // Here "found" means still to be found: it starts true and is cleared once some component
        // has been updated.
        boolean found = true;
        // The lookup order is the toolbar's button registry, then this panel's children by ID
        // name, then a toolbar-wide component search; only a miss in all three throws.
        if (toolbar.getAction(element) != null) {
            if (element.getId() == ToolbarButton.SET_LEADER.getId()) {
                LOGGER.debug("Group.setVisible() (id = {} ): using action to set visibility to {} ",
                        element.getId(), isVisible);
            }
            toolbar.getAction(element).setVisible(isVisible);
            found = false;
        } else {
            found = true;
        }
        if (found) {
            final String id = element.getId() + "";
            for (int i = 0; i < this.getComponentCount(); i++) {
                Component theComponent = this.getComponents()[i];
                if (id.equals(theComponent.getName())) {
                    if (element.getId() == ToolbarButton.SET_LEADER.getId()) {
                        LOGGER.debug(
                                "Group.setVisible() (id = {} ): found component at checkpoint 1, setting visibility to {} ",
                                element.getId(), isVisible);
                    }
                    theComponent.setVisible(isVisible);
                    found = false;
                }
            }
            if (found) {
                Component c = toolbar.findComponent(element);
                if (c == null) {
                    throw new ToolbarException("Component could not be found within a group: "
                            + id);
                }
                if (element.getId() == ToolbarButton.SET_LEADER.getId()) {
                    LOGGER.debug(
                            "Group.setVisible() (id = {} ): found component at checkpoint 2, setting visibility to {} ",
                            element.getId(), isVisible);
                }
                c.setVisible(isVisible);
            }
        }
        if (isVisible) {
            if (element.getId() == ToolbarButton.SET_LEADER.getId()) {
                LOGGER.debug(
                        "Group.setVisible() (id = {} ): making group visible as well ",
                        element.getId());
            }
            // Showing a child also tries to show the group; hiding a child never hides the group.
            setVisible(true);
        }
    }

    /**
     * Sets all the buttons' visibility within the group to the passed boolean.
     * <br>This could represent a need among others to <code>Toolbar.hideAllTiles</code>
     * but the restrictions are not for a tile it is this group only...
     * @param isVisible the flag indicating the visible state for all buttons
     *  within the group
     */
    void setVisibleAllButtons(boolean isVisible) {
        ToolbarButton[] buttons = getButtonsInGroup();

        for (ToolbarButton button : buttons) {
            // Buttons the toolbar cannot find are skipped without error.
            if (toolbar.getAction(button) != null) {
                toolbar.getAction(button).setVisible(isVisible);
            }
        }
    }

    /**
     * Enables or disables all the buttons within the group.
     * @param enabled the enabled state for all buttons within the group
     */
    void setEnabledAllButtons(boolean enabled) {
        ToolbarButton[] buttons = getButtonsInGroup();

        for (ToolbarButton button : buttons) {
            if (toolbar.getAction(button) != null) {
                toolbar.getAction(button).setEnabled(enabled);
            }
        }
    }
}
