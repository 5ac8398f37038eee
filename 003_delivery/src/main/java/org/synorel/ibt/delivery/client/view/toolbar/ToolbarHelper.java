package org.synorel.ibt.delivery.client.view.toolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

import org.synorel.ibt.delivery.client.view.ImageHelper;
import org.synorel.ibt.delivery.client.view.toefl.ShadowedLabel;
import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.ibt.delivery.common.view.AdvancedAction;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.common.view.VoicedJMenu;
import org.synorel.ibt.delivery.common.view.VoicedJMenuItem;
import org.synorel.ibt.delivery.common.view.VoicedJRadioButtonMenuItem;
import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.DataServices;
import org.synorel.ibt.plugin.client.LanguageToolbarController;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.ToolbarController;
import org.synorel.ibt.plugin.client.ToolbarElement;
import org.synorel.ibt.plugin.client.ToolbarElementAttributes;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.synorel.ibt.plugin.client.ToolbarView;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.util.gui.screenPainter.ScreenHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * This is a toolbar view helper class containing implementation code/helper
 * methods that can be re-used among different views.
 */
public abstract class ToolbarHelper implements ToolbarView {
  /**
   * Logger instance.
   */
  private static final Logger LOG = LoggerFactory.getLogger(ToolbarHelper.class);

  /** Instance variables. */
  private ToolbarController controller;
  private UtilityServices utilityServices;
  private DataServices dataServices;

  /**
   * Nesting depth of active transitions.
   */
  private int transitionDepth;
  private Font primaryFont, secondaryFont, tertiaryFont, quaternaryFont,
          quinaryFont;
  /**
   * Property List for Toolbar Colors.
   */
  private Color primaryColor, secondaryColor, tertiaryColor, quaternaryColor;
  /**
   * Optional shadows.
   */
  private boolean shadowsEnabled;
  /**
   * Volume control component.
   */
  private VolumeControl volumeControl;
  /**
   * Volume control icon resources.
   */
  private Icon sliderIcon;
  private Icon knobIcon;

  private JMenu navigationMenu;

  /**
   * Static and filled once in the static block, so every toolbar instance shares the same
   * element-to-shortcut table; lookups by an element that is not listed return null.
   */
  private static final HashMap<ToolbarElement, KeyStroke> keyStrokes =
          new HashMap<ToolbarElement, KeyStroke>();

  /**
   * Toolbar Actions.
   */
  private HashMap<ToolbarElement, JMenuItem> elementMenuItems =
          new HashMap<ToolbarElement, JMenuItem>();
  private HashMap<ToolbarElement, AdvancedAction> elementActions =
          new HashMap<ToolbarElement, AdvancedAction>();

  /**
   * LanguageToolbarController for a Language Toolbar
   */
  private static LanguageToolbarControllerImpl languageToolbarController;

  static {
    // Several elements share one stroke (Alt+Right for next, confirm, proceed and two dismiss
    // buttons; Alt+R and Alt+M likewise); only the key code is used, as a mnemonic, so the shared
    // keys rely on only one such button being visible at a time.
    keyStrokes.put(ToolbarButton.TOOL_NEXT, KeyStroke.getKeyStroke(KeyEvent.
            VK_RIGHT, InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.TOOL_PREVIOUS, KeyStroke.getKeyStroke(
            KeyEvent.VK_LEFT, InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.TOOL_HELP, KeyStroke.getKeyStroke(KeyEvent.VK_H,
            InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.TOOL_REVIEW, KeyStroke.getKeyStroke(KeyEvent.
            VK_V, InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.BTN_ID_REVIEW, KeyStroke.getKeyStroke(
            KeyEvent.VK_V, InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.TOOL_CONFIRM, KeyStroke.getKeyStroke(KeyEvent.
            VK_RIGHT, InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.TOOL_MARK, KeyStroke.getKeyStroke(KeyEvent.VK_M,
            InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.TOOL_CHECK, KeyStroke.getKeyStroke(KeyEvent.VK_M,
            InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.BTN_ID_PROCEED, KeyStroke.getKeyStroke(
            KeyEvent.VK_RIGHT, InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.GIS_DISMISS, KeyStroke.getKeyStroke(KeyEvent.
            VK_RIGHT, InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.DIRECTION_DISMISS, KeyStroke.getKeyStroke(
            KeyEvent.VK_RIGHT, InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.ADA_BREAK, KeyStroke.getKeyStroke(KeyEvent.VK_B,
            InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.BTN_ID_RET_TO_WHERE, KeyStroke.getKeyStroke(
            KeyEvent.VK_R, InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.BTN_ID_RET_TO_QUEST, KeyStroke.getKeyStroke(
            KeyEvent.VK_R, InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.REVIEW_RETURN_TO_WHERE_I_WAS, KeyStroke.
            getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.DIRECTION_RETURN_TO_WHERE_I_WAS, KeyStroke.
            getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.REVIEW_GOTO_QUESTION, KeyStroke.getKeyStroke(
            KeyEvent.VK_Q, InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER, KeyStroke.
            getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.TOOL_VIEW_MY_ANSWER, KeyStroke.getKeyStroke(
            KeyEvent.VK_A, InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.DIRECTION_QUESTION, KeyStroke.getKeyStroke(
            KeyEvent.VK_G, InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.DIRECTION_SECTION, KeyStroke.getKeyStroke(
            KeyEvent.VK_S, InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.DIRECTION_GENERAL, KeyStroke.getKeyStroke(
            KeyEvent.VK_D, InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.DIRECTION_TESTING_TOOL, KeyStroke.getKeyStroke(
            KeyEvent.VK_T, InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.DIRECTION_HOW_TO_ANSWER, KeyStroke.
            getKeyStroke(KeyEvent.VK_E, InputEvent.ALT_MASK));
    keyStrokes.put(ToolbarButton.DIRECTION_MORE_INFORMATION, KeyStroke.
            getKeyStroke(KeyEvent.VK_I, InputEvent.ALT_MASK));
  }

  /**
   * Constructor used by subclass.
   *
   * @param controller The controller.
   * @param utilityServices The utility serivices.
   * @param dataServices The data services.
   * @param primaryFont The primary font for this view.
   * @param secondaryFont The secondary font for this view.
   * @param tertiaryFont The tertiary font for this view.
   * @param quaternaryFont The quaternary font for this view.
   * @param quinaryFont The quinary font for this view.
   * @param primaryColor The primary color for this view.
   * @param secondaryColor The secondary color for this view.
   * @param tertiaryColor The tertiary color for this view.
   * @param quaternaryColor The quaternary color for this view.
   * @throws ToolbarException Unable to create an instance.
   *
   */
  protected ToolbarHelper(ToolbarController controller, UtilityServices
          utilityServices, DataServices dataServices, Font primaryFont, Font
          secondaryFont, Font tertiaryFont, Font quaternaryFont, Font
          quinaryFont, Color primaryColor, Color secondaryColor, Color
          tertiaryColor, Color quaternaryColor) throws ToolbarException {

    // The fields are assigned before the null check, so a null controller fails only after the
    // services have been stored; the exception is a NullPointerException, not the declared
    // ToolbarException.
    this.utilityServices = utilityServices;
    this.controller = controller;
    this.dataServices = dataServices;

    if (controller == null) {
      throw new NullPointerException("ToolbarController is not assigned.");
    }

    this.primaryFont = primaryFont;
    this.secondaryFont = secondaryFont;
    this.tertiaryFont = tertiaryFont;
    this.quaternaryFont = quaternaryFont;
    this.quinaryFont = quinaryFont;

    this.primaryColor = primaryColor;
    this.secondaryColor = secondaryColor;
    this.tertiaryColor = tertiaryColor;
    this.quaternaryColor = quaternaryColor;

    /**
     * Shadows are either required or not.
     */
    if (quaternaryColor != null) {
      shadowsEnabled = true;
    }

    /**
     * Create navigation menu.
     */
    AdvancedAction action = new AdvancedAction();
    action.putValue(Action.NAME, "Toolbar");
    // The navigation menu is created with a null button, so registerMenuItem adds the action as an
    // owner but registers no element action for it; the menu item itself starts hidden until
    // setVisible on the action runs below.
    navigationMenu = createMenu(null, action);
    // Visibility and enablement are set after createMenu because registerMenuItem hides the menu
    // item; setting them first would be overridden.
    action.setVisible(true);
    action.setEnabled(true);
  }

  /**
   * Retrieve the utlity services.
   *
   * @return The utility services.
   */
  public UtilityServices getUtilityServices() {
    return utilityServices;
  }

  /**
   * Retrieve the data services.
   *
   * @return The data services.
   */
  public DataServices getDataServices() {
    return dataServices;
  }

  /**
   * Retrieve the toolbar controller.
   *
   * @return The toolbar controller.
   */
  public final ToolbarController getToolbarController() {
    return controller;
  }

  /**
   * Retrieve the toolbar component.
   *
   * @return The toolbar component.
   * @throws ViewException Unable to retrieve thhe component.
   */
  @Override
  public JComponent getComponent() throws ViewException {
    return getPanel();
  }

  /**
   * Show or hide the toolbar.
   *
   * @param b True to show, false to hide.
   */
  @Override
  public void setVisible(boolean b) {
    getPanel().setVisible(b);
  }

  /**
   * Check if the toolbar is visible.
   *
   * @return The state of visibility.
   */
  public boolean isVisible() {
    return getPanel().isVisible();
  }

  /**
   * Show or hide a specific toolbar element.
   *
   * @param element The toolbar element.
   * @param b True to show, false to hide.
   * @throws ToolbarException Unable to show or hide.
   */
  @Override
  public void setVisible(ToolbarElement element, boolean b) throws
          ToolbarException {
    // Elements created through setupButton or a menu have a registered action, and state changes
    // go through the action so every owner (button and menu items) follows; other elements are
    // looked up by component name and fail with ToolbarException if absent.
    if (getAction(element) != null) {
      // The extra debug output is limited to the SET_LEADER element to keep the log small.
      if (element.getId() == ToolbarButton.SET_LEADER.getId()) {
        LOG.debug(
                "ToolbarHelper.setVisible(): Setting visibility (using action) for toolbar element (id = {}) to {} ",
                element.getId(), b);
      }
      (getAction(element)).setVisible(b);
    } else {
      if (element.getId() == ToolbarButton.SET_LEADER.getId()) {
        LOG.debug(
                "ToolbarHelper.setVisible():Setting visibility (using component) for toolbar element (id = {} ) to {} ",
                element.getId(), b);
      }
      // findComponent throws when no component carries the element id as its name, so an
      // unregistered, unnamed element fails here rather than being ignored.
      findComponent(element).setVisible(b);
    }
  }

  /**
   * Check if a toolbar element is visible.
   *
   * @param element The specific toolbar element.
   * @return The state of visibility.
   * @throws ToolbarException Unable to retrieve visibility.
   */
  public boolean isVisible(ToolbarElement element) throws ToolbarException {
    if (getAction(element) != null) {
      return getAction(element).isVisible();
    } else {
      return findComponent(element).isVisible();
    }
  }

  /**
   * Check if a toolbar element is enabled.
   *
   * @param element The specific toolbar element.
   * @return The enabled state.
   * @throws ToolbarException Unable to retrieve the enabled state.
   */
  @Override
  public boolean isEnabled(ToolbarElement element) throws ToolbarException {
    if (getAction(element) != null) {
      return getAction(element).isEnabled();
    } else {
      return findComponent(element).isEnabled();
    }
  }

  /**
   * Set whether or not a toolbar element is selected.
   *
   * @param element The specific toolbar element.
   * @param b Set selected or not.
   * @throws ToolbarException The element is not selectable.
   */
  public void setSelected(ToolbarElement element, boolean b) throws
          ToolbarException {
    // Selection is held as a Boolean action property, so only elements with a registered action
    // can be selected; others throw.
    if (getAction(element) != null) {
      (getAction(element)).putValue("ibt.AdvancedAction.selected", b);
    } else {
      throw new ToolbarException("Toolbar Element is not selectable: "
              + element);
    }
  }

  /**
   * Check if the toolbar element is selected or not.
   *
   * @param element The specific toolbar element.
   * @return TRUE if selected, FALSE if not.
   * @throws ToolbarException Unable to retrie selected state.
   */
  public boolean isSelected(ToolbarElement element) throws ToolbarException {
    if (getAction(element) != null) {
      Object preference = (getAction(element)).
              getValue("ibt.AdvancedAction.selected");
      // An action that was never selected has no property value and reports false.
      return preference != null ? ((Boolean) preference).booleanValue() : false;
    } else {
      throw new ToolbarException("Toolbar Element is not selectable: "
              + element);
    }
  }

  /**
   * Set whether or not a group of buttons is visible.
   *
   * @param element The toolbar element where needed.
   * @param visible Set visible or not.
   * @throws ToolbarException Unable to do this.
   */
  public void setButtonsInGroupVisible(ToolbarElement element, boolean visible)
          throws ToolbarException {
    // Group operations are not supported by this base class; every call throws, so subclasses that
    // need them must override.
    throw new ToolbarException("Not Implemented!");
  }

  /**
   * Retrieve the buttons in a group.
   *
   * @param element The group element.
   * @return The list of buttons in that group.
   * @throws ToolbarException Unable to retrieve those buttons.
   */
  @Override
  public ToolbarElement[] getButtonsInGroup(ToolbarElement element) throws
          ToolbarException {
    throw new ToolbarException("Not Implemented!");
  }

  /**
   * Reset the layout order of a group of elements.
   *
   * @param element The toolbar element where needed.
   * @param order The new order desired.
   * @throws ToolbarException Unable to reset order.
   */
  public void resetLayoutOrderForGroup(ToolbarElement element,
          ToolbarElement[] order) throws ToolbarException {
    throw new ToolbarException("Not implemented");
  }

  /**
   * Retrieve the list of buttons that are visible in a group.
   *
   * @param element The group element.
   * @return The list of visible buttons in a group.
   * @throws ToolbarException Unable to retrieve list of visible buttons.
   */
  public ToolbarElement[] getVisibleButtonsInGroup(ToolbarElement element)
          throws ToolbarException {
    throw new ToolbarException("Not Implemented!");
  }

  /**
   * Set whether or not the buttons in a group are enabled or not.
   *
   * @param element The element where needed.
   * @param b The new state, TRUE or FALSE.
   * @throws ToolbarException Unable to set state.
   */
  public void setButtonsInGroupEnabled(ToolbarElement element, boolean b) throws
          ToolbarException {
    throw new ToolbarException("Not Implemented!");
  }

  /**
   * Retrieve the toolbar panel.
   *
   * @return The toolbar panel.
   */
  abstract JPanel getPanel();

  /**
   * Retrieve the navigation menu.
   *
   * @return The navigation menu.
   * @throws ViewException Unable to retrieve the menu.
   */
  @Override
  public JMenu getNavigationMenu() throws ViewException {
    return navigationMenu;
  }

  /**
   * Find a component by the id of its toolbar element.
   *
   * @param element The toolbar element desired.
   * @return The corresponding component.
   * @throws ToolbarException Unable to retrieve component.
   */
  Component findComponent(ToolbarElement element) throws ToolbarException {
    return findComponent(element, getPanel());
  }

  /**
   * Find a component by the id of its toolbar element.
   *
   * @param element The toolbar element desired.
   * @param panel The panel containing the component.
   * @return The corresponding component.
   * @throws ToolbarException Unable to retrieve component.
   */
  Component findComponent(ToolbarElement element, JPanel panel) throws
          ToolbarException {
    Component component;
    // Components are matched by name equal to the decimal element id; this differs from
    // setupButton, which names buttons with buttonEnum.toString(), so a lookup finds a button only
    // where the two strings agree.
    component = ScreenHandler.getComponentByName(panel, "" + element.getId());
    if (component == null) {
      throw new ToolbarException("Could not locate component with id: "
              + element.getId());
    }
    return component;
  }

  /**
   * Create a button.
   *
   * @param b The toolbarButton/action.
   * @param text The text for this button.
   * @param icon The icon for this button.
   * @return The button.
   * @throws ToolbarException Unable to create a button.
   */
  protected JButton createButton(ToolbarButton b, String text, Icon icon)
          throws ToolbarException {
    return createButton(b, text, icon, null);
  }

  /**
   * Create a button.
   *
   * @param buttonEnum The toolbarButton/action.
   * @param text The text for this button.
   * @param icon The icon for this button.
   * @param actionListener An action listener.
   * @return The button.
   * @throws ToolbarException Unable to create a button.
   */
  protected JButton createButton(ToolbarButton buttonEnum, String text, Icon
          icon, ActionListener actionListener) throws ToolbarException {
    JButton button = new JButton();
    setupButton(button, buttonEnum, text, icon, actionListener);
    return button;
  }

  /**
   * Create a toggle button.
   *
   * @param buttonEnum The toolbarButton/action.
   * @param text The text for this button.
   * @param icon The icon for this button.
   * @return The toggle button.
   * @throws ToolbarException Unable to create a button.
   */
  protected JToggleButton createToggleButton(ToolbarButton buttonEnum, String
          text, Icon icon) throws ToolbarException {
    JToggleButton button = new JToggleButton();
    setupButton(button, buttonEnum, text, icon, null);
    return button;
  }

  /**
   * Initialize a visible button.
   *
   * @param button A button to initialize.
   * @return A visible initialized button.
   */
  private AbstractButton initButton(AbstractButton button) {
    button.setName(button.getText());
    button.setVisible(true);
    button.setVerticalTextPosition(AbstractButton.CENTER);
    button.setHorizontalTextPosition(AbstractButton.CENTER);
    button.setFocusable(true);
    button.setBorderPainted(false);
    button.setBorder(null);
    button.setContentAreaFilled(true);
    button.setOpaque(false);

    return button;
  }

  /**
   * Initialize a button.
   *
   * @param button The button to initialize.
   * @param buttonEnum The toolbarButton/Action.
   * @param text The text for this button.
   * @param icon The icon for this button.
   * @param actionListener An action listener.
   * @throws ToolbarException Unable to setup button.
   */
  private void setupButton(AbstractButton button, final ToolbarButton
          buttonEnum, String text, Icon icon, ActionListener actionListener)
          throws ToolbarException {
    // The two answer-view buttons are the only ones that can be created visible, and only when
    // they have no icon; with an icon they fall back to the same hidden setup as every other
    // button.
    if (buttonEnum.getId() == ToolbarButton.TOOL_VIEW_CORRECT_ANSWER.getId()
            || buttonEnum.getId() == ToolbarButton.TOOL_VIEW_MY_ANSWER.getId()) {
      if (icon == null) {
        /**
         * Without an icon these buttons only occur in review mode;
         * they are set up as visible buttons.
         */
        LOG.info(
                "ToolbarHelper.setupButton:  Called for button TOOL_VIEW_CORRECT_ANSWER "
                + "or TOOL_VIEW_MY_ANSWER (id = {} ) with null icon.  "
                + "This is allowed since this would only happen in review mode.  "
                + "Creating normal jbuttons.", buttonEnum.getId());
        // initButton names the button by its current text, which is still empty on a fresh button
        // because the action, which carries the text, is attached later.
        initButton(button);
      } else {
        /**
         * These buttons are hidden by default.
         */
        button.setName(buttonEnum.toString());
        button.setVisible(false);
        button.setFocusable(false);
        button.setBorderPainted(false);
        button.setBorder(null);
        button.setContentAreaFilled(false);
        button.setOpaque(false);
      }
    } else {
      /**
       * Other buttons are hidden by default.
       */
      button.setName(buttonEnum.toString());
      button.setVisible(false);
      button.setFocusable(false);
      button.setBorderPainted(false);
      button.setBorder(null);
      button.setContentAreaFilled(false);
      button.setOpaque(false);
    }

    /**
     * Use the action listener.
     */
    AdvancedAction action = new AdvancedAction();

    // A caller-supplied listener replaces the default one entirely, so the controller is then not
    // notified by this class.
    if (actionListener != null) {
      action.setActionListener(actionListener);
    } else {
      /**
       * Use the default action listener.
       */
      action.setActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
          try {
            /**
             * Log that the button was pressed.
             */
            LOG.info("Button Action: '{}' (id = {}) at {}",
                    new Object[]{buttonEnum.getText(), buttonEnum.getId(),
                      new Date()});

            /**
             * Have the controller handle the action.
             */
            controller.actionPerformed(buttonEnum);
          } catch (Exception e) {
            // Any failure inside the controller is reported as fatal through the utility services
            // instead of propagating into the Swing event thread.
            getUtilityServices().fatalError(
                    "Failed to notify ToolbarController of an action ("
                    + buttonEnum.getId() + ')', e);
          }
        }
      });
    }

    // Text and icon live on the action, so setText and setIcon later update the button and any
    // menu items sharing this action together.
    action.putValue(Action.NAME, text);
    action.putValue(Action.SMALL_ICON, icon);

    /**
     * Look up whether a menu is required and place the appropriate Alt+Key
     * shortcut.
     */
    if (getUtilityServices().getViewProperty().isNavigationMenuRequired() &&
            getKeyStroke(buttonEnum) != null) {
      // The mnemonic is only installed when the view requires a navigation menu and the button has
      // an entry in the shared shortcut table; the modifier of the stroke is ignored.
      action.putValue(Action.MNEMONIC_KEY, getKeyStroke(buttonEnum).
              getKeyCode());
    }

    // setAction must come before addOwner and registration so the button shows the action's name,
    // icon and state from the start.
    button.setAction(action);

    // Registration throws if the same element was already registered, so creating two buttons for
    // one element fails on the second.
    action.addOwner(button);

    // register the action.
    registerAction(buttonEnum, action);

  }

  /**
   * Retrieve the elementActions.
   *
   * @return The elementActions.
   */
  private HashMap<ToolbarElement, AdvancedAction> getElementActions() {
    return elementActions;
  }

  /**
   * Retrieve the advanced action for a toolbar element.
   *
   * @param element The desired element.
   * @return The corresponding advanced action.
   */
  protected AdvancedAction getAction(ToolbarElement element) {
    return getElementActions().get(element);
  }

  /**
   * Register a new action for a toolbar element.
   *
   * @param element The toolbar element.
   * @param action The corresponding advanced action.
   * @throws ToolbarException Unable to register an action twice or more.
   */
  protected void registerAction(ToolbarElement element,
          AdvancedAction action) throws ToolbarException {
    // An element may hold only one action; callers that replace it must call removeAction first.
    if (getAction(element) != null) {
      throw new ToolbarException(
              "Action already registered for toolbar element: "
              + element);
    }
    getElementActions().put(element, action);
  }

  /**
   * Remove an action for a toolbar element.
   *
   * @param element the toolbar element.
   */
  protected void removeAction(ToolbarElement element) {
    getElementActions().remove(element);
  }

  /**
   * Retrieve the keyStroke fo a toolbar element.
   *
   * @param element The toolbar element.
   * @return The corresponding keyStroke.
   */
  KeyStroke getKeyStroke(ToolbarElement element) {
    return keyStrokes.get(element);
  }

  /**
   * Set the text for a toolbar element.
   *
   * @param element the toolbar element.
   * @param string The new text.
   * @throws ToolbarException Problem setting text for a specific element.
   */
  @Override
  public void setText(ToolbarElement element, String string) throws
          ToolbarException {
    if (getAction(element) != null) {
      (getAction(element)).putValue(Action.NAME, string);
    } else {
      Component component = findComponent(element);
      try {
        ScreenHandler.setTextValue(component, string);
      } catch (Exception e) {
        throw new ToolbarException("Problem setting text on component "
                + element
                + "  Reason: " + e.getMessage());
      }
    }
  }

  /**
   * Set the icon for a toolbar element.
   *
   * @param element the toolbar element.
   * @param iconName The icon's name.
   * @throws ToolbarException Problem setting icon.
   */
  public void setIcon(ToolbarElement element, String iconName) throws
          ToolbarException {

    // Only the data for the first name is loaded; an icon cannot be set on an element without a
    // registered action, even when a matching component exists.
    byte[] iconBytes = getDataServices().getData(iconName);
    ImageIcon icon = new ImageIcon(iconBytes);
    if (getAction(element) != null) {
      if (element.getId() == ToolbarButton.SET_LEADER.getId()) {
        LOG.debug("Setting icon sfor toolbar element (id = {} ) to {} ",
                element.getId(),
                iconName);
      }
      (getAction(element)).putValue(Action.SMALL_ICON, icon);
    } else {
      throw new ToolbarException("Problem setting icon on component "
              + element
              + "  Reason: Action for button not found");
    }
  }

  /**
   * Set the icon for a toolbar element.
   *
   * @param element the toolbar element.
   * @param iconNames The icon names.
   * @throws ToolbarException Problem setting icon.
   */
  public void setIcon(ToolbarElement element, String iconNames[]) throws
          ToolbarException {
    /**
     * Use the first icon.
     */
    setIcon(element, iconNames[0]);
  }

  public void flashElement(ToolbarElement element, int rate) throws
          ToolbarException {
    throw new ToolbarException("Not Implemented for all Toolbars!");
  }

  /**
   * Set the enablement for an element in a toolbar.
   *
   * @param element the toolbar element.
   * @param b Set to TRUE or FALSE.
   * @throws ToolbarException Unable to set as requested.
   */
  @Override
  public void setEnabled(ToolbarElement element, boolean b) throws
          ToolbarException {
    LOG.debug("Entering setEnabled for toolbar element (id = {} )",
            element.getId());
    if (getAction(element) != null) {
      if (element.getId() == ToolbarButton.SET_LEADER.getId()) {
        LOG.debug(
                "Setting enabled state (using action) for toolbar element (id = {} ) to {}",
                element.getId(),
                b);
      }
      (getAction(element)).setEnabled(b);
    } else {
      if (element.getId() == ToolbarButton.SET_LEADER.getId()) {
        LOG.debug(
                "Setting enabled state (using ScreenHandler) for toolbar element (id = "
                + element.getId() + ") to " + b);
      }
      // Unlike findComponent, this path names the component with the element's string form, not
      // its id, and reports no error when nothing matches.
      ScreenHandler.setEnabled(b, getPanel(), "" + element);
    }
  }

  /**
   * Set the attributes for a group of toolbar elements.
   *
   * @param elements The list of array attributes.
   * @throws ToolbarException Unable to set attributes for a group of elements.
   */
  public void setToolbarElementAttributes(ToolbarElementAttributes
          elements[]) throws ToolbarException {
    // Each attribute is applied only when non-null, in the order text, icon, visibility,
    // enablement; the first failing element stops the loop and leaves earlier elements changed.
    for (ToolbarElementAttributes attributes : elements) {
      ToolbarElement element = attributes.getToolbarElement();
      if (element.getId() == ToolbarButton.SET_LEADER.getId()) {
        LOG.debug(
                "Setting toolbar element attributes for ToolbarElement (id = {} ); attributes = {}",
                element.getId(),
                attributes.toString());
      }
      if (attributes.getText() != null) {
        setText(element, attributes.getText());
      }
      if (attributes.getIconNames() != null) {
        setIcon(element, attributes.getIconNames());
      }
      if (attributes.isVisible() != null) {
        setVisible(element, attributes.isVisible().booleanValue());
      }
      if (attributes.isEnabled() != null) {
        setEnabled(element, attributes.isEnabled());
      }
    }
  }

  /**
   * The language toolbar controller is static, so shutting down any one toolbar destroys the
   * controller shared by all instances.
   */
  public void shutdown() throws ViewException {
    if (volumeControl != null && volumeControl.isVisible()) {
      volumeControl.kill();
    }

    if (languageToolbarController != null) {
      languageToolbarController.destroy();
      languageToolbarController = null;
    }
  }

  /**
   * Transitions may nest; each start must be paired with an end for isTransition to return to
   * false.
   */
  public void startTransition() throws ViewException {
    transitionDepth++;
    // The volume control's visibility before the transition is recorded on the control itself,
    // then it is hidden; nothing here restores it on endTransition.
    if (volumeControl != null) {
      if (volumeControl.isVisible()) {
        volumeControl.setPreTransitionVolumeControlVisible(true);
        volumeControl.setVisible(false);
      } else {
        volumeControl.setPreTransitionVolumeControlVisible(false);
      }
    }
  }

  public void endTransition() throws ViewException {
    transitionDepth--;
  }

  public boolean isTransition() {
    return transitionDepth > 0;
  }

  public void toggleVolumeControlDisplay() throws ToolbarException,
          ControllerException {
    // The first call creates the control instead of toggling it; the base createVolumeControl
    // throws, so only subclasses that override it support volume.
    if (volumeControl == null) {
      volumeControl = createVolumeControl();
    } else {
      volumeControl.toggle();
    }
  }

  protected VolumeControl createVolumeControl() throws ToolbarException,
          ControllerException {
    throw new RuntimeException(
            "This toolbar does not support volume control.");
  }

  public void toggleADAControlDisplay() throws ToolbarException,
          ControllerException {
    throw new RuntimeException("This toolbar does not support ADA control.");
  }

  public void setIMEVisible(boolean visible) throws ToolbarException {
    Native.setIMEWindowVisible(visible);
  }

  protected boolean isShadowsEnabled() {
    return shadowsEnabled;
  }

  public void setWindowPosition(int xPosition, int yPosition) throws
          ToolbarException {
    Native.setWindowPostion(xPosition, yPosition);
  }

  protected Color getPrimaryColor() {
    return primaryColor;
  }

  protected Color getSecondaryColor() {
    return secondaryColor;
  }

  protected Font getPrimaryFont() {
    return primaryFont;
  }

  protected Font getSecondaryFont() {
    return secondaryFont;
  }

  protected Color getTertiaryColor() {
    return tertiaryColor;
  }

  protected Color getQuaternaryColor() {
    return quaternaryColor;
  }

  protected Font getQuaternaryFont() {
    return quaternaryFont;
  }

  /**
   * Create a JMenuItem.
   *
   * @param button The button.
   * @param action The action.
   * @return An instance of a JMenuItem corresponding to this button and action.
   * @throws ToolbarException Unable to create a menu item.
   */
  protected JMenuItem
          createMenuItem(ToolbarButton button, AdvancedAction action) throws
          ToolbarException {
    VoicedJMenuItem item = new VoicedJMenuItem(action, utilityServices);
    registerMenuItem(button, action, item);
    return item;
  }

  /**
   * Create a JRadioButtonMenuItem.
   *
   * @param button The button.
   * @param action The action.
   * @return An instance of a JRadioButtonMenuItem corresponding to this button
   * and action.
   * @throws ToolbarException Unable to create a radio button menu item.
   */
  protected JRadioButtonMenuItem createRadioButtonMenuItem(
          ToolbarButton button, AdvancedAction action)
          throws ToolbarException {
    VoicedJRadioButtonMenuItem radioButton = new VoicedJRadioButtonMenuItem(
            action, utilityServices);
    registerMenuItem(button, action, radioButton);
    return radioButton;
  }

  /**
   * Create a JMenu.
   *
   * @param button The button.
   * @param action The action.
   * @return An instance of a JMenu corresponding to this button and action.
   * @throws ToolbarException Unable to create a menu.
   */
  protected JMenu createMenu(ToolbarButton button, AdvancedAction action)
          throws ToolbarException {
    VoicedJMenu menu = new VoicedJMenu(action, utilityServices);
    registerMenuItem(button, action, menu);
    return menu;
  }

  /**
   * Register a new Menu Item, registered to a corresponding action.
   *
   * @param button The button.
   * @param action The action corresponding to this menu item.
   * @param menuItem The corresponding menu item to register.
   * @throws ToolbarException Unable to register menu.
   */
  private void registerMenuItem(ToolbarButton button, AdvancedAction action,
          JMenuItem menuItem) throws ToolbarException {
    menuItem.setVisible(false);

    action.addOwner(menuItem);

    /**
     * Add the action if none exists.
     */
    if (button != null) {
      // A button that already has an action keeps it; the new action still gains the menu item as
      // an owner but is not registered.
      if (getAction(button) == null) {

        registerAction(button, action);
      }
    }

  }

  /**
   * Add a sub menu item to a menu item.
   *
   * @param parent The parent menu item.
   * @param subButton The new button.
   * @param subItem the sub menu item to add.
   */
  protected void addSubMenuItem(ToolbarButton parent, ToolbarButton subButton,
          JMenuItem subItem) {
    // The parent must have been added through addMenuItem or addSubMenuItem first; otherwise the
    // sub-item is dropped with only a debug log entry.
    if (elementMenuItems.containsKey(parent)) {
      (elementMenuItems.get(parent)).add(subItem);
      elementMenuItems.put(subButton, subItem);
    } else {
      utilityServices.log(LogLevel.DEBUG, "Sub-menu for " + parent
              + " does not exist");
    }
  }

  /**
   * Add a new menu item.
   *
   * @param button The new button.
   * @param menuItem The new menu item.
   */
  protected void addMenuItem(ToolbarButton button, JMenuItem menuItem) {
    navigationMenu.add(menuItem);
    elementMenuItems.put(button, menuItem);
  }

  /**
   * Clear a sub-item menu.
   *
   * @param button The button for which the menu needs to be cleared.
   */
  protected void clearSubMenu(ToolbarButton button) {
    if (elementMenuItems.containsKey(button)) {
      elementMenuItems.get(button).removeAll();
    }
  }

  /**
   * Create a label from given font, button with or without shadow effect.
   *
   * @param font The font.
   * @param button The toolbar button.
   * @param needsShadow Whether the fonts needs a shadow effect or not.
   * @return JLabel that has been instantiated.
   *
   */
  protected JLabel createLabel(Font font, ToolbarButton button, boolean
          needsShadow) {
    JLabel label;
    if (needsShadow) {
      label = new ShadowedLabel(font, button, getTertiaryColor(),
              getQuaternaryColor());
    } else {
      label = new JLabel();
      label.setFont(font);
      label.setForeground(getTertiaryColor());
      label.setName(button.toString());
    }
    return label;
  }

  /**
   * Create a label from given font, string with or without shadow effect.
   *
   * @param font The font.
   * @param s The character string.
   * @param needsShadow Whether the fonts needs a shadow effect or not.
   * @return JLabel that has been instantiated.
   */
  protected JLabel createLabel(Font font, String s, boolean needsShadow) {
    JLabel label;
    if (needsShadow) {
      label = new ShadowedLabel(font, s, getTertiaryColor(),
              getQuaternaryColor());
    } else {
      label = new JLabel();
      if (s != null) {
        label.setText(s);
      }
      label.setFont(font);
      label.setForeground(getTertiaryColor());
    }
    return label;
  }

  /**
   * Retrieve the knob icon for volume control. The default icon called
   * "volknob.gif".
   *
   * @return The volume control knob. icon.
   */
  Icon getKnobIcon() {
    // The default icon is loaded lazily once; on a load failure a fatal error is reported and null
    // returned, and the next call tries again.
    if (knobIcon == null) {
      try {
        getUtilityServices().log(LogLevel.INFO,
                "Initializing volume control knob icon using default "
                + "'volknob.gif'");
        knobIcon = ImageHelper.getIcon("volknob.gif");
      } catch (IOException e) {
        getUtilityServices().fatalError(
                "Cannot initialize volume control knob using default icon "
                + "'volknob.gif'", e);
        return null;
      }
    }
    return knobIcon;
  }

  /**
   * Set the knob icon for volume control.
   *
   * @param knobIcon The knob icon.
   */
  protected void setKnobIcon(Icon knobIcon) {
    this.knobIcon = knobIcon;
  }

  /**
   * Retrieve the slider icon for volume control. The default icon is called
   * "volslidr.gif".
   *
   * @return The slider icon for volume control.
   */
  Icon getSliderIcon() {
    if (sliderIcon == null) {
      try {
        getUtilityServices().log(LogLevel.INFO,
                "Initializing volume control slider icon using default 'volslidr.gif'");
        sliderIcon = ImageHelper.getIcon("volslidr.gif");
      } catch (IOException e) {
        getUtilityServices().fatalError(
                "Cannot initialize volume control slider using default icon "
                + "'volslidr.gif'", e);
        return null;
      }
    }
    return sliderIcon;
  }

  /**
   * Set the slider icon for volume control.
   *
   * @param sliderIcon The slider control for volume control.
   */
  protected void setSliderIcon(Icon sliderIcon) {
    this.sliderIcon = sliderIcon;
  }

  @Override
  public LanguageToolbarController getLanguageToolbarController() {
    // Created lazily and held statically, so all toolbar instances share one controller built from
    // the colors and font of whichever instance asked first.
    if (languageToolbarController == null) {
      languageToolbarController =
              new LanguageToolbarControllerImpl(
              primaryColor, secondaryColor,
              tertiaryFont, tertiaryColor);
    }
    return languageToolbarController;
  }
}
